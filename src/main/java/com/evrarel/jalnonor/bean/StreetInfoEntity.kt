package com.evrarel.jalnonor.bean

import com.evrarel.jalnonor.network.entity.StreetArt

/**
 * One row of a street's art list: one or two arts side by side (StreetActivity fills each row
 * with two, the last one possibly with one).
 */
class StreetInfoEntity {
    val streets: MutableList<StreetArt> = mutableListOf()

    fun addStreetArt(art: StreetArt) {
        streets.add(art)
    }
}
