/*
 * Realm-stored category keyed by id, with a title and an icon URL, all nullable.
 */
package com.evrarel.jalnonor.network.entity

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Category(
    @PrimaryKey
    var id: String? = null,
    var title: String? = null,
    var iconUrl: String? = null
): RealmModel
