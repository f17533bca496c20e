package com.evrarel.jalnonor.network.relations

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Description: 分页数据
 */
@RealmClass
open class PaginationCut : RealmModel {
    // 作品id的集合
    var ids: RealmList<String>? = null
    // 主键
    @PrimaryKey
    var uuid: String? = null
}
