/*
 * Paged art list response that passes pagination and data to ListResponseV2 and adds optional
 * banners and challenges.
 */
package com.evrarel.jalnonor.network.entity

import io.realm.RealmList

class ArtListResponse(pagination: PaginationV2?, data: List<Art>?, var banners: RealmList<Advert>? = null, var challenges: List<Challenge>? = null): ListResponseV2<Art>(pagination, data) {
}
