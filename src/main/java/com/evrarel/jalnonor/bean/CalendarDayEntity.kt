/*
 * Day cell entity whose refresh finds the first DayArt with an id equal to the day key string and
 * stores it, or null if none matches.
 */
package com.evrarel.jalnonor.bean

import utils.TimeUtils

import com.evrarel.jalnonor.network.entity.DayArt

import app.migration.DrawArtMigration

class CalendarDayEntity(val data: IntArray, val dataLong: Long) {

    var dayArt: DayArt? = null

    val time: String
        get() = TimeUtils.getDayStringByKey(data)

    fun refresh() {
        val art = DrawArtMigration.getInstance().findAll(DayArt::class.java) {
            it.equalTo("id", time)
        }.firstOrNull()
        art?.refreshDrawArt()
        this.dayArt = art
    }
}
