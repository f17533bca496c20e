/*
 * Realm-stored advert keyed by id, with a title, a link and images held in a LanguageImage.
 */
package com.evrarel.jalnonor.network.entity

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Advert(
    @PrimaryKey
    var id: String? = null,
    var title: String? = null,
    var imageUrls: LanguageImage? = null,
    var link: String? = null
): RealmModel
