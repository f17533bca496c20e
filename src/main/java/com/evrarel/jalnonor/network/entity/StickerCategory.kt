/*
 * Realm-stored sticker category keyed by id, with title and icon URL; default parameters allow
 * no-argument construction.
 */
package com.evrarel.jalnonor.network.entity

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class StickerCategory(@PrimaryKey var id: String? = null,
  var title: String? = null,
  var iconUrl: String? = null): RealmModel {
}
