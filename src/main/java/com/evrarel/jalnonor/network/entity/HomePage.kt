/*
 * Groups nullable banner, challenge and art lists for the home page.
 */
package com.evrarel.jalnonor.network.entity

data class HomePage(
    var banners: List<Advert>? = null,
    var challenges: List<Challenge>? = null,
    var arts: List<Art>? = null
) {

    /**
     * True when at least one list is non-null and has an element.
     */
    fun isNotEmpty(): Boolean {
        return !banners.isNullOrEmpty() || !challenges.isNullOrEmpty() || !arts.isNullOrEmpty()
    }

}
