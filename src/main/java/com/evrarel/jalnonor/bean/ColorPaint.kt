/*
 * Paint color record with a gray counterpart and progress counters, written to and read from a
 * JSON object under the companion keys.
 */
package com.evrarel.jalnonor.bean

import org.json.JSONException
import org.json.JSONObject

class ColorPaint {
    var color = 0
    var grayColor = 0
    var resetColor = 0
    var resetGrayColor = 0
    var count = 0
    var rightCount = 0

    constructor(color: Int, grayColor: Int) {
        this.color = color
        this.grayColor = grayColor
        resetColor = color
        resetGrayColor = grayColor
    }

    /**
     * Constructors that leave both counters at 0, such as the first two, make completed true until
     * the counts change.
     */
    val completed: Boolean
        get() = count == rightCount

    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.putOpt(KEY_PAINT_COLOR, color)
        json.putOpt(KEY_GRAY_COLOR, grayColor)
        json.putOpt(KEY_COUNT, count)
        json.putOpt(KEY_RIGHT_COUNT, rightCount)
        return json
    }

    constructor(color: Int, grayColor: Int, resetColor: Int, resetGrayColor: Int, isReset: Boolean) {
        this.color = color
        this.grayColor = grayColor
        this.resetColor = resetColor
        this.resetGrayColor = resetGrayColor
    }

    /**
     * Leaves resetColor and resetGrayColor at 0.
     */
    constructor(color: Int, grayColor: Int, count: Int, rightCount: Int) {
        this.color = color
        this.grayColor = grayColor
        this.count = count
        this.rightCount = rightCount
    }

    constructor(itemJsonObject: JSONObject) {
        // optInt yields 0 for a missing or non-numeric key, so missing counts make completed true.
        color = itemJsonObject.optInt(KEY_PAINT_COLOR)
        grayColor = itemJsonObject.optInt(KEY_GRAY_COLOR)
        count = itemJsonObject.optInt(KEY_COUNT)
        rightCount = itemJsonObject.optInt(KEY_RIGHT_COUNT)
    }

    companion object {
        const val KEY_PAINT_COLOR = "color"
        const val KEY_GRAY_COLOR = "grayColor"
        const val KEY_COUNT = "count"
        const val KEY_RIGHT_COUNT = "rightCount"
    }
}
