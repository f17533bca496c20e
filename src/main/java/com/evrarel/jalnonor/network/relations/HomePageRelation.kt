package com.evrarel.jalnonor.network.relations

import com.evrarel.jalnonor.network.entity.Advert
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * Description: 首页数据relation
 */
@RealmClass
open class HomePageRelation(
    // 广告banner
    var banners: RealmList<Advert>? = null
) :
    RealmModel {

}
