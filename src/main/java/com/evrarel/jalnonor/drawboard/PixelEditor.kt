/*
 * Edits a grid of DrawUnit cells for a pixel drawing and keeps the paths list in step as a record
 * of the cells that have been painted. toByteArray hands that list to DrawArt to be turned into
 * bytes. Single-cell paint, the 21-cell area brush, flood fill, erase and grid copy all change
 * units through recordUnit or eraseUnit, so the grid and paths change together. The companion
 * builds the grid from a flat row-major colour array and adds each new non-zero colour to a
 * caller-owned colour pool. The instance buildUnits then replays the stored paths onto a blank
 * grid. The grid is indexed [row][column], and several bounds checks use only the first row's
 * width, so all rows are expected to have the same length.
 */
package com.evrarel.jalnonor.drawboard

import android.graphics.Bitmap
import android.graphics.Point
import android.util.SparseIntArray
import com.evrarel.jalnonor.bean.ColorPaint
import com.evrarel.jalnonor.bean.DrawArt
import callback.UnitCallback
import callback.ValueCallback
import model.ColorPath
import model.DrawUnit
import model.TouchAnchor
import java.util.Stack
import kotlin.math.abs
import kotlin.math.max

class PixelEditor(val paths: MutableList<ColorPath>) {

    /**
     * Visited set for floodFill, keyed by j + i * width. Key and value are equal, so get(key, -1)
     * == key means the cell was visited. fillFrom clears it after each fill so the next fill
     * starts empty.
     */
    private val drawnPixels = SparseIntArray()

    private fun clearPaths() {
        paths.clear()
    }

    /**
     * Colours the unit and appends a ColorPath for its cell. Any equal entry, as judged by
     * ColorPath equality, is removed first, so it is replaced rather than duplicated and the
     * latest paint sits at the end of the list.
     */
    private fun recordUnit(unit: DrawUnit, colorIndex: Int) {
        unit.applyColor(colorIndex)
        val path = ColorPath(unit.column().toShort(), unit.row().toShort(), colorIndex, -1)
        if (paths.contains(path)) {
            paths.remove(path)
        }
        paths.add(path)
    }

    /**
     * Clears the unit and removes any path equal to one built for its cell with colour 0. Nothing
     * is added, so the erased cell is left with no new record.
     */
    private fun eraseUnit(unit: DrawUnit) {
        unit.clearColor()
        val path = ColorPath(unit.column().toShort(), unit.row().toShort(), 0, -1)
        if (paths.contains(path)) {
            paths.remove(path)
        }
    }

    /**
     * Every cell must be non-null or !! throws; paths is emptied only after all units are reset.
     */
    fun resetUnits(drawingUnits: Array<Array<DrawUnit?>>) {
        drawingUnits.forEach { row ->
            row.forEach { unit ->
                unit!!.reset()
            }
        }
        clearPaths()
    }

    /**
     * Colours a 5x5 square centred on the anchor, minus its four corners (21 cells), and returns
     * the touched units. Every touched cell is recorded, even one that already had the colour.
     * Returns null for an empty grid, a missing point or a -1 coordinate.
     */
    fun getAroundUnits(drawingUnits: Array<Array<DrawUnit?>>, anchor: TouchAnchor, colorIndex: Int): List<DrawUnit>? {
        if (drawingUnits.isEmpty()) return null
        val point = anchor.point
        if (point == null || (point.x == -1 || point.y == -1)) return null
        val units = mutableListOf<DrawUnit>()

        for (offsetY in -2..2) {
            for (offsetX in -2..2) {
                val i = point.y + offsetY
                val j = point.x + offsetX
                if (abs(offsetY) == 2 && abs(offsetX) == 2) {
                    continue
                }
                // Cells past the edge are dropped. At anchor (0,0) only offsets 0..2 fit, which
                // gives 3x3 minus the (2,2) corner, or 8 units.
                if (i >= 0 && i < drawingUnits.size && j >= 0 && j < drawingUnits[0].size) {
                    val unit = drawingUnits[i][j]!!
                    recordUnit(unit, colorIndex)
                    units.add(unit)
                }
            }
        }

        return units
    }

    /**
     * The point's y selects the row and x the column. drawnPixels is cleared afterwards because
     * floodFill relies on it being empty at the start.
     */
    fun fillFrom(
        drawingUnits: Array<Array<DrawUnit?>>,
        paintColor: Int,
        sourceColor: Int,
        anchor: TouchAnchor,
        drawListener: ValueCallback<DrawUnit>
    ) {
        if (drawingUnits.isEmpty()) return
        val point = anchor.point ?: return
        if (point.x == -1 || point.y == -1) return
        floodFill(drawingUnits, paintColor, sourceColor, point.y, point.x, drawListener)
        drawnPixels.clear()
    }

    // Iterative flood fill over the four direct neighbours, using drawnPixels to skip visited cells.
    private fun floodFill(
        drawingUnits: Array<Array<DrawUnit?>>,
        paintColor: Int,
        sourceColor: Int,
        toY: Int,
        toX: Int,
        drawListener: ValueCallback<DrawUnit>
    ) {
        // An explicit stack instead of recursion keeps large regions from overflowing the call
        // stack.
        val stack = Stack<Point>()
        stack.push(Point(toX, toY))
        while (!stack.isEmpty()) {
            val point = stack.pop()
            val i = point.y
            val j = point.x
            val toHash = j + i * drawingUnits[0].size
            // The visited test also ends the fill when paintColor equals sourceColor. Without it,
            // repainted cells would still match sourceColor and be pushed again forever.
            if (drawnPixels.get(toHash, -1) == toHash) continue
            if (i < 0 || i >= drawingUnits.size) continue
            if (j < 0 || j >= drawingUnits[0].size) continue
            val unit = drawingUnits[i][j]!!
            // Only cells still holding sourceColor spread the fill; a cell of any other colour
            // acts as a border.
            if (unit.currentColor() != sourceColor) continue
            drawnPixels.put(toHash, toHash)
            recordUnit(unit, paintColor)
            drawListener.invoke(unit)
            for (direction in DIRECTIONS) {
                // Subtracting each direction pushes the cells below, above, right and left;
                // diagonal neighbours are never pushed.
                stack.push(Point(j - direction.x, i - direction.y))
            }
        }
    }

    /**
     * Paints one cell and returns it only if its colour changed. Returns null for an empty grid, a
     * missing point, an out-of-range cell, or a cell that already has paintColor.
     */
    fun paintAnchor(drawingUnits: Array<Array<DrawUnit?>>, paintColor: Int, sourceColor: Int, anchor: TouchAnchor): DrawUnit? {
        if (drawingUnits.isEmpty()) return null
        val point = anchor.point ?: return null

        val i = point.y
        val j = point.x
        var unit: DrawUnit? = null
        if (i in drawingUnits.indices && j in drawingUnits[0].indices) {
            unit = drawingUnits[i][j]!!
            if (unit.currentColor() != paintColor) {
                recordUnit(unit, paintColor)
            } else {
                unit = null
            }
        }

        return unit
    }

    /**
     * Copies each painted unit of destUnits onto the drawingUnits cell at that unit's own row()
     * and column(), not its position in destUnits. The listener receives the source units, not the
     * board ones. It is called even with an empty list, but not when either grid is empty.
     */
    fun applyUnitChanges(drawingUnits: Array<Array<DrawUnit?>>, destUnits: Array<Array<DrawUnit?>>, drawListener: ValueCallback<List<DrawUnit>>) {
        if (drawingUnits.isEmpty() || destUnits.isEmpty()) return

        val units = mutableListOf<DrawUnit>()
        destUnits.forEach { row ->
            row.forEach { unit ->
                if (unit != null) {
                    val i = unit.row()
                    if (i >= 0 && i < drawingUnits.size) {
                        val j = unit.column()
                        if (j >= 0 && j < drawingUnits[i].size && unit.isPainted()) {
                            recordUnit(drawingUnits[i][j]!!, unit.currentColor())
                            units.add(unit)
                        }
                    }
                }
            }
        }
        drawListener.invoke(units)
    }

    /**
     * Returns the erased unit, or null when the point is missing, the cell is out of range, or the
     * cell is already at colour 0. A -1 coordinate fails the indices check, so it also gives null.
     */
    fun eraseAnchor(drawingUnits: Array<Array<DrawUnit?>>, anchor: TouchAnchor): DrawUnit? {
        if (drawingUnits.isEmpty()) return null
        val point = anchor.point ?: return null
        val j: Int
        val i = point.y
        j = point.x
        var unit: DrawUnit? = null
        if (i in drawingUnits.indices && j in drawingUnits[0].indices) {
            unit = drawingUnits[i][j]
            if (unit!!.currentColor() != 0) {
                eraseUnit(unit)
            } else {
                unit = null
            }
        }

        return unit
    }

    fun toByteArray(): ByteArray? = DrawArt.convertPathsToByteArray(paths)

    /**
     * True when no path is recorded, for example right after resetUnits.
     */
    fun isEmpty(): Boolean = paths.isEmpty()

    /**
     * The companion builder runs with useOriginColor left false, so every unit starts at colour 0
     * while colorPools still gains the image's colours. The stored paths are then reapplied, and
     * any path outside the grid is skipped.
     */
    fun buildUnits(originMatrix: IntArray, colorCount: Int, colorPools: MutableList<Int>): Array<Array<DrawUnit?>> {
        val drawingUnits = BoardUnitsFactory.buildUnits(originMatrix, colorCount, colorPools)

        paths.forEach { path ->
            val j = path.row().toInt()
            val k = path.column().toInt()
            if (j in drawingUnits.indices && k in drawingUnits[0].indices) {
                val unit = drawingUnits[j][k]
                colorPools.indexOf(path.color())
                unit!!.applyColor(path.color())
            }
        }

        return drawingUnits
    }

    companion object BoardUnitsFactory {

        /**
         * Unit offsets that floodFill subtracts from a cell to reach its four edge neighbours.
         */
        private val DIRECTIONS = arrayOf(Point(0, -1), Point(0, 1), Point(-1, 0), Point(1, 0))

        /**
         * Returns colorCount squared zeros, so 16 gives 256. Zero is what buildUnits and
         * paintMatrix treat as no colour.
         */
        fun createEmptyMatrix(colorCount: Int): IntArray {
            val size = colorCount * colorCount
            return IntArray(size) { 0 }
        }

        /**
         * Overlays a row-major matrix with colorCount cells per row onto the grid at (originX,
         * originY). With colorCount 4, index 6 lands at column originX + 2, row originY + 1. Cells
         * that fall outside the grid are dropped.
         */
        fun paintMatrix(originMatrix: IntArray, drawingUnits: Array<Array<DrawUnit?>>, colorCount: Int, originX: Int, originY: Int, drawListener: UnitCallback? = null) {
            originMatrix.forEachIndexed { i, color ->
                val ny = originY + i / colorCount
                val nx = originX + i % colorCount
                if (ny in drawingUnits.indices && nx in drawingUnits[ny].indices) {
                    // Zero entries leave the existing unit in place, so only the matrix's coloured
                    // cells replace units.
                    if (color != 0) {
                        drawingUnits[ny][nx] = DrawUnit(nx, ny, color, color)
                        drawListener?.onUnitCreated(drawingUnits[ny][nx]!!, nx, ny, color)
                    }
                }
            }
        }

        /**
         * Copies the pixels row by row into a single array with a stride equal to the width, as
         * packed ARGB ints.
         */
        fun bitmapToPixels(iconBitmap: Bitmap): IntArray {
            val width = iconBitmap.getWidth()
            val height = iconBitmap.getHeight()
            val originMatrix = IntArray(width * height)
            iconBitmap.getPixels(originMatrix, 0, width, 0, 0, width, height)
            return originMatrix
        }

        // Builds the units from the center cell backwards, then from the center cell forwards.
        fun buildUnits(originMatrix: IntArray, colorCount: Int, colorPools: MutableList<Int>, useOriginColor: Boolean = false, drawListener: UnitCallback? = null): Array<Array<DrawUnit?>> {
            // The matrix is read row-major with colorCount cells per row. Both loops index up to
            // originMatrix.size, so the size must be a whole multiple of colorCount.
            val rows = originMatrix.size / colorCount
            val drawingUnits = Array(rows) { arrayOfNulls<DrawUnit>(colorCount) }

            // For 4 rows of 4 cells the centre index is 2 * 4 + 2 = 10, so the first loop covers
            // 10 down to 0 and the second covers 10 to 15.
            var i = rows / 2 * colorCount + colorCount / 2
            while (i >= 0) {
                val nx = i % colorCount
                val ny = i / colorCount
                var color = originMatrix[i]
                if (color != 0) {
                    var colorIndex = colorPools.indexOf(color)
                    // The comparison sees the value before ++, so -1 means the colour is new. New
                    // colours are appended, so pool order follows first appearance outward from
                    // the centre.
                    if (colorIndex++ == -1) {
                        colorPools.add(color)
                    }
                }
                // The pool is already updated at this point, so colours are collected even when
                // units start blank.
                if (!useOriginColor) color = 0
                drawingUnits[ny][nx] = DrawUnit(nx, ny, color, color)
                drawListener?.onUnitCreated(drawingUnits[ny][nx]!!, nx, ny, color)
                --i
            }

            for (idx in rows / 2 * colorCount + colorCount / 2 until originMatrix.size) {
                val nx = idx % colorCount
                val ny = idx / colorCount
                var color = originMatrix[idx]
                if (color != 0) {
                    var colorIndex = colorPools.indexOf(color)
                    if (colorIndex++ == -1) {
                        colorPools.add(color)
                    }
                }
                if (!useOriginColor) color = 0
                drawingUnits[ny][nx] = DrawUnit(nx, ny, color, color)
                drawListener?.onUnitCreated(drawingUnits[ny][nx]!!, nx, ny, color)
            }

            return drawingUnits
        }

        /**
         * A null grid gives 0.
         */
        private fun rowCount(drawingUnits: Array<Array<DrawUnit?>>?): Int = drawingUnits?.size ?: 0

        /**
         * Returns the longest row's length, which is 0 for a null or empty grid.
         */
        private fun maxRowLength(drawingUnits: Array<Array<DrawUnit?>>?): Int {
            var length = 0
            drawingUnits?.forEach {
                length = max(length, it.size)
            }
            return length
        }

        /**
         * Returns null for an empty grid, a missing point, a -1 coordinate, or a point at or past
         * the row count or the longest row's length.
         */
        fun unitAt(drawingUnits: Array<Array<DrawUnit?>>, anchor: TouchAnchor): DrawUnit? {
            if (drawingUnits.isEmpty()) return null

            val point = anchor.point
            if (point == null || (point.x == -1 || point.y == -1)) return null

            val rows = rowCount(drawingUnits)
            val maxRow = maxRowLength(drawingUnits)
            return if (point.y < rows && point.x < maxRow) drawingUnits[point.y][point.x] else null
        }

        /**
         * Builds one ColorPaint per pool entry in pool order, passing the colour as both
         * arguments.
         */
        fun toColorPaints(colorPools: List<Int>): ArrayList<ColorPaint> {
            val paints = arrayListOf<ColorPaint>()
            colorPools.indices.forEach { paints.add(ColorPaint(colorPools[it], colorPools[it])) }

            return paints
        }

        /**
         * Returns 0 without reading the list.
         */
        fun defaultColorIndex(colorPools: ArrayList<*>): Int {
            return 0
        }
    }
}
