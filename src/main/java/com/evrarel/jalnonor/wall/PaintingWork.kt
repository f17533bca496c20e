package com.evrarel.jalnonor.wall

import android.content.Context
import android.util.AttributeSet
import model.ColorPath
import model.DrawUnit
import model.DrawUnit2

/**
 * The finished free drawing of PaintingWorkActivity: the wall, on a board that starts blank. The
 * drawing's units give only the board's size; its paths paint every cell, in the order drawn.
 */
class PaintingWork @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PaintingWall(context, attrs) {

    fun setDrawData(units: Array<Array<DrawUnit>>, paths: List<*>) =
        setDrawData(Array(units.size) { y -> Array(units[y].size) { x -> DrawUnit2(x, y, 0, 0, 0) } }, paths.filterIsInstance<ColorPath>())
}
