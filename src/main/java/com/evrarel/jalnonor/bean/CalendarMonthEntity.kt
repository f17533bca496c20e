/*
 * Month entity holding its key array, optional day markers and day entities.
 */
package com.evrarel.jalnonor.bean

class CalendarMonthEntity(val data: IntArray) {
    var defaultDay: IntArray? = null
    var currentDay: IntArray? = null
    var dayDatas: MutableList<CalendarDayEntity>? = null
}
