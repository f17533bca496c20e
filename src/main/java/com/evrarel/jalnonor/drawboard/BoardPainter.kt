/*
 * Builds a grid of DrawUnit2 cells from a row-major color matrix and a matching gray matrix,
 * giving each new colored value a 1-based color index, and keeps per-color progress in ColorPaint
 * pools. BoardPainter paints cells in three ways: one cell, a 5×5 patch without its corners, or a
 * flood fill over connected cells with the same index. Each paint is recorded as a ColorPath in
 * the `paths` list passed to the constructor, which is shared with the caller and mutated in
 * place. The build-and-replay methods create fresh units and then apply `paths` back onto them, so
 * stored paths must stay aligned with the grid's coordinates and indices. `visited` is filled only
 * during a flood fill, and floodFillAt clears it afterwards.
 */
package com.evrarel.jalnonor.drawboard

import android.graphics.Bitmap
import android.graphics.Point
import android.util.SparseIntArray
import callback.UnitCallback
import callback.ValueCallback
import com.evrarel.jalnonor.bean.ColorPaint
import com.evrarel.jalnonor.bean.DrawArt
import java.util.Stack
import kotlin.math.abs
import model.ColorPath
import model.ColorPool
import model.DrawUnit2
import model.TouchAnchor

class BoardPainter(
    private val paths: MutableList<ColorPath>
) {

    companion object {
        /**
         * floodFill subtracts these four orthogonal offsets from the current cell. This only
         * reverses which neighbour is pushed first; the set of neighbours is the same.
         */
        private val DIRECTIONS = arrayOf(
            Point(0, -1),
            Point(0, 1),
            Point(-1, 0),
            Point(1, 0)
        )

        // ── 静态工具函数 ──────────────────────────────────────────────────────────────

        /** 获取指定坐标触摸到的 DrawUnit */
        fun unitAt(units: Array<Array<DrawUnit2>>, anchor: TouchAnchor): DrawUnit2? {
            // Returns null for an empty grid, a missing point, or the -1 sentinel on either axis.
            if (units.isEmpty()) return null
            val point = anchor.point ?: return null
            if (point.x == -1 || point.y == -1) return null
            val rows = rowCount(units)
            val cols = maxColumnCount(units)
            // The column limit is the widest row, taken from maxColumnCount.
            if (point.y >= rows) return null
            if (point.x >= cols) return null
            return units[point.y][point.x]
        }

        /**
         * Returns the length of the longest row, or 0 for a null or empty grid.
         */
        private fun maxColumnCount(units: Array<Array<DrawUnit2>>?): Int {
            var maxCols = 0
            units?.forEach { row ->
                if (maxCols < row.size) maxCols = row.size
            }
            return maxCols
        }

        private fun rowCount(units: Array<Array<DrawUnit2>>?): Int {
            // A null grid counts as 0 rows.
            return units?.size ?: 0
        }

        /** 返回第一个未完成的颜色池索引，全部完成返回 -1 */
        fun firstIncompletePoolIndex(colorPools: ArrayList<ColorPaint>): Int {
            // forEach is inline, so `return index` exits the whole function at the first pool
            // whose completed flag is false.
            colorPools.indices.forEach { index ->
                if (!colorPools[index].completed) return index
            }
            return -1
        }

        /** 读取 Bitmap 所有像素为 IntArray */
        fun readBitmapPixels(bitmap: Bitmap): IntArray {
            val width = bitmap.width
            val height = bitmap.height
            val pixels = IntArray(width * height)
            // With stride equal to width, getPixels fills the array row by row, so pixel (x, y)
            // lands at y*width + x.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            return pixels
        }

        // ── 创建画板单元 ──────────────────────────────────────────────────────────────

        /**
         * 从颜色/灰度矩阵构建画板单元数组，从中间向两端构建。
         *
         * @param colors         颜色列表（新颜色会被追加）
         * @param grayColors     灰度色列表（传入后会被修改）
         * @param unitCallback   每构建一个单元后的回调（可选）
         */
        fun buildUnitsFromColors(
            originMatrix: IntArray,
            grayMatrix: IntArray,
            columnCount: Int,
            colors: MutableList<Int>,
            grayColors: MutableList<Int>? = null,
            unitCallback: UnitCallback? = null
        ): Array<Array<DrawUnit2>> {
            // Integer division drops any trailing partial row. A columnCount of 0 throws
            // ArithmeticException.
            val rows = originMatrix.size / columnCount
            val cols = columnCount
            val units = Array(rows) { arrayOfNulls<DrawUnit2>(cols) }
            // Row-major index of the centre cell. For example, rows=4 and cols=5 give 2*5 + 2 =
            // 12.
            val middle = rows / 2 * cols + cols / 2

            fun buildUnit(i: Int) {
                val rowIndex = i / cols
                val colIndex = i % cols
                var gray = grayMatrix[i]
                val color = originMatrix[i]
                // This is the 1-based position of the color in `colors`, or 0 if the color is not
                // there yet.
                val fillIndex = colors.indexOf(color) + 1
                // A color of -1 forces a gray of -1. Because that gray is nonzero, -1 itself is
                // added as a color the first time it is seen.
                if (color == -1) gray = -1
                val id: Int
                // A gray of 0 or an already known color reuses fillIndex, so an unknown color with
                // gray 0 gets index 0. Any other new color is appended, and its index becomes the
                // new size. For example, [A,B] plus C with gray 5 becomes [A,B,C] with index 3.
                // Indices therefore follow the order of first encounter: from the middle back to
                // 0, then forward.
                if (gray == 0 || fillIndex > 0) {
                    id = fillIndex
                } else {
                    colors.add(color)
                    // When grayColors is non-null, it grows in step with colors. createColorPaints
                    // relies on that pairing by position.
                    grayColors?.add(gray)
                    id = colors.size
                }
                val unit = DrawUnit2(colIndex, rowIndex, gray, color, id)
                units[rowIndex][colIndex] = unit
                unitCallback?.onUnit(unit, colIndex, rowIndex, color)
            }

            // 从中间向两端构建
            for (i in middle downTo 0) buildUnit(i)
            for (i in middle until grayMatrix.size) buildUnit(i)
            // Arrays of DrawUnit2? and DrawUnit2 have the same runtime type, so this cast succeeds
            // without checking that each slot was filled.
            @Suppress("UNCHECKED_CAST")
            return units as Array<Array<DrawUnit2>>
        }

        /**
         * 带皮肤换色的版本（皮肤通道）。
         */
        fun buildUnitsWithSkinColors(
            originMatrix: IntArray,
            grayMatrix: IntArray,
            skinColors: Map<Int, ColorPool>,
            columnCount: Int,
            colors: MutableList<Int>,
            resetColors: MutableList<ColorPool>,
            unitCallback: UnitCallback? = null
        ): Array<Array<DrawUnit2>> {
            // Same grid geometry and build order as buildUnitsFromColors.
            val rows = originMatrix.size / columnCount
            val cols = columnCount
            val units = Array(rows) { arrayOfNulls<DrawUnit2>(cols) }
            val middle = rows / 2 * cols + cols / 2

            fun buildUnit(i: Int) {
                val rowIndex = i / cols
                val colIndex = i % cols
                val gray = grayMatrix[i]
                val color = originMatrix[i]

                // Without a skin entry, the surface, skin and final values all equal the source
                // color and gray, except that color -1 gets gray -1.
                val surfaceGray = if (color == -1) -1 else gray
                var surfaceColor = color
                var skinGray = surfaceGray

                var finalGray = surfaceGray
                var finalColor = surfaceColor

                // skinColors is keyed by the source color. The unit stores the pool's
                // color()/gray(), while the index is chosen by skinColor()/skinGray().
                val recolor = skinColors[color]
                if (recolor != null) {
                    finalGray = recolor.gray()
                    finalColor = recolor.color()
                    surfaceColor = recolor.skinColor()
                    skinGray = recolor.skinGray()
                }

                // The index is looked up by surface color, so two source colors that map to the
                // same skin color share one index.
                val fillIndex = colors.indexOf(surfaceColor) + 1
                val id: Int
                if (skinGray == 0 || fillIndex > 0) {
                    id = fillIndex
                } else {
                    colors.add(surfaceColor)
                    // resetColors grows in step with colors, so entry i describes index i+1.
                    // createPaintsFromResets turns it into pools in that same order.
                    resetColors.add(ColorPool(surfaceColor, skinGray, finalColor, finalGray))
                    id = colors.size
                }

                // The unit and the callback both receive the final color, not the surface color.
                val unit = DrawUnit2(colIndex, rowIndex, finalGray, finalColor, id)
                units[rowIndex][colIndex] = unit
                unitCallback?.onUnit(unit, colIndex, rowIndex, finalColor)
            }

            for (i in middle downTo 0) buildUnit(i)
            for (i in middle until grayMatrix.size) buildUnit(i)
            @Suppress("UNCHECKED_CAST")
            return units as Array<Array<DrawUnit2>>
        }

        /**
         * 更新整体涂色进度计数（所有颜色池累加）。
         */
        fun updateArtUnitTotals(drawColorPool: ArrayList<ColorPaint>, drawArt: DrawArt) {
            // An empty pool list leaves drawArt unchanged.
            if (drawColorPool.isEmpty()) return
            // Sums are Long. For example, pools (count 10, right 4) and (count 6, right 6) give
            // rightUnit 10 and totalUnit 16.
            var rightSum = 0L
            var totalSum = 0L
            drawColorPool.forEach { pool ->
                rightSum += pool.rightCount
                totalSum += pool.count
            }
            drawArt.rightUnit = rightSum
            drawArt.totalUnit = totalSum
        }

        /**
         * 当前单元涂色正确时，给对应颜色池计数 +1。
         */
        fun countRightUnit(drawColorPool: ArrayList<ColorPaint>, unit: DrawUnit2) {
            if (!unit.isEnabled()) return
            val poolCount = drawColorPool.size
            val idx = unit.index()
            // Units with index 0 or an index beyond the pool list are ignored.
            if (!(1 <= idx && idx <= poolCount)) return
            val pool = drawColorPool[unit.index() - 1]
            // A call adds one only when the unit's color matches its pool's color and the unit is
            // correct. Nothing records which unit was counted, so a second call for the same unit
            // adds again.
            if (pool.color == unit.color() && unit.isCorrect()) pool.rightCount++
        }

        /**
         * 重新统计所有单元的颜色池计数。
         */
        fun recountPools(
            drawColorPool: ArrayList<ColorPaint>,
            units: Array<Array<DrawUnit2>>,
            clearAll: Boolean
        ) {
            val rows = rowCount(units)
            val cols = maxColumnCount(units)
            // With clearAll false, counts are zeroed first. With clearAll true, the existing
            // counts are kept and the loop adds on top of them.
            if (!clearAll) {
                drawColorPool.forEach {
                    it.count = 0
                    it.rightCount = 0
                }
            }
            for (j in 0 until rows) {
                for (i in 0 until cols) {
                    val unit = units[j][i]
                    if (!unit.isEnabled()) continue
                    // Indices beyond the pool list are skipped.
                    if (unit.index() > drawColorPool.size) continue
                    val pool = drawColorPool[unit.index() - 1]
                    // count includes every enabled unit of this index, whatever it is painted
                    // with. rightCount includes only correct units whose color matches the pool's
                    // color.
                    pool.count++
                    if (unit.color() == pool.color && unit.isCorrect()) pool.rightCount++
                }
            }
        }

        /**
         * 由颜色列表和灰度列表构建颜色池
         */
        fun createColorPaints(colors : MutableList<Int>, grayColors: MutableList<Int>): ArrayList<ColorPaint> {
            // Pool i is built from colors[i] and grayColors[i], so it serves units with index i+1.
            // A shorter grayColors throws IndexOutOfBoundsException.
            val paints = arrayListOf<ColorPaint>()
            colors.indices.forEach { index ->
                paints.add(ColorPaint(colors[index], grayColors[index]))
            }
            return paints
        }

        /**
         * 从换色池构建颜色池进度计数
         */
        fun createPaintsFromResets(resetColors: MutableList<ColorPool>, skinColors: Map<Int, ColorPool>): ArrayList<ColorPaint> {
            // Produces one pool per resetColors entry, in the same order, so pool positions match
            // the indices that the skin build assigned.
            val paints = arrayListOf<ColorPaint>()
            resetColors.indices.forEach { index ->
                val dst = resetColors[index]
                paints.add(ColorPaint(dst.color(), dst.gray(), dst.skinColor(), dst.skinGray(), false))
            }
            return paints
        }

        // ── 静态辅助 ─────────────────────────────────────────────────────────────────

        /** 判断是否全部颜色池均已完成 */
        fun allPoolsCompleted(drawColorPool: ArrayList<ColorPaint>): Boolean {
            // An empty list returns false rather than the vacuous true that `all` would give.
            if (drawColorPool.isEmpty()) return false
            val allOk = drawColorPool.all { it.completed }
            if (!allOk) return false
            return true
        }
    }

    // ── 填充时已访问的单元 ──────────────────────────────────────────────────────────
    private val visited = SparseIntArray()

    /** 清空路径 */
    private fun clearPaths() {
        // This empties the caller's own list, so any other holder of that list also sees it empty.
        paths.clear()
    }

    // ── 内部辅助 ─────────────────────────────────────────────────────────────────

    /**
     * 给单元涂色，并在 [paths] 中移除相等的旧记录后追加新记录。
     */
    private fun addOrReplacePath(unit: DrawUnit2, color: Int, fillIndex: Int) {
        // The unit is filled first. The record below only stores what was applied.
        unit.fill(color, fillIndex)
        // Coordinates are narrowed to Short in the record.
        val path = ColorPath(unit.x().toShort(), unit.y().toShort(), color, fillIndex)
        // 替换已有的相同记录
        if (paths.contains(path)) {
            paths.remove(path)
        }
        paths.add(path)
    }

    /**
     * 油漆桶填充算法（栈实现）。
     * 从 (pixX, pixY) 出发，对所有颜色序号为 [index] 的连通单元格进行填充，已正确的单元不再涂色。
     */
    private fun floodFill(
        viewCells: Array<Array<DrawUnit2>>,
        paint: Int,
        index: Int,
        pixY: Int,
        pixX: Int,
        mDrawListener: ValueCallback<DrawUnit2>
    ) {
        // Despite the name, this is a LIFO stack, so the fill runs depth-first.
        val queue = Stack<Point>()
        queue.push(Point(pixX, pixY))
        while (!queue.isEmpty()) {
            // 处理栈顶点
            val tempPoint = queue.pop()
            val tempPointY = tempPoint.y
            val tempPointX = tempPoint.x
            // 跳过已访问的点
            val pointHash = viewCells[0].size * tempPointY + tempPointX
            if (visited.get(pointHash, -1) == pointHash) continue
            // 边界检查
            if (tempPointY < 0 || tempPointY >= viewCells.size ||
                tempPointX < 0 || tempPointX >= viewCells[0].size
            ) continue
            // 当前颜色检查
            val unit = viewCells[tempPointY][tempPointX]
            // Disabled cells and cells whose index differs from the requested `index` bound the
            // region. If the start cell has another index, nothing is filled.
            if (!unit.isEnabled() || unit.index() != index) continue
            // 记录已访问
            visited.put(pointHash, pointHash)
            if (!unit.isCorrect()) {
                // 填充颜色（替换为当前涂色）
                addOrReplacePath(unit, paint, unit.index())
                // The listener fires once for each cell that is repainted, not for cells that were
                // already correct.
                mDrawListener.invoke(unit)
            }
            // 压入四个相邻点
            for (direction in DIRECTIONS) {
                // Neighbours are pushed without any check. Visited and out-of-range points are
                // filtered when they are popped.
                queue.push(Point(tempPointX - direction.x, tempPointY - direction.y))
            }
        }
    }

    // ── 颜色池重填 ────────────────────────────────────────────────────────────────

    /**
     * 用指定新颜色重填 [paths] 中所有属于 [pointID] 的路径记录，并返回这些记录组成的列表。
     */
    fun collectMatchingPaths(oldColor: Int, newColor: Int, pointID: Int): List<ColorPath> {
        // 收集待重填记录（找出所有属于 pointID 的 ColorPath 并替换为 newColor）
        val matchingPaths = mutableListOf<ColorPath>()
        // Selects records by index only. setColor changes the ColorPath objects that are still in
        // `paths`, so the new color also appears there. The units themselves are not refilled.
        paths.forEach { if (it.index() == pointID) matchingPaths.add(it) }
        matchingPaths.forEach { it.setColor(newColor) }
        return matchingPaths
    }

    // ── 重置画板 ─────────────────────────────────────────────────────────────────

    /**
     * 重置所有单元，并清空 paths。
     */
    fun resetUnits(units: Array<Array<DrawUnit2>>) {
        // Units are reset and then records are cleared, so that no path refers to paint that is no
        // longer on the board.
        for (row in units) for (u in row) u.reset()
        clearPaths()
    }

    // ── 涂色主逻辑 ───────────────────────────────────────────────────────────────

    /**
     * 以 [anchor] 为中心涂色 5×5 区域（去掉四个角）。返回实际涂色的单元列表；
     * 画板为空或锚点无效时返回 null。
     */
    fun paintNeighbours(
        units: Array<Array<DrawUnit2>>,
        anchor: TouchAnchor,
        colors: List<ColorPaint>
    ): List<DrawUnit2>? {
        // Returns null for invalid input, but an empty list when the input is valid and nothing
        // was painted.
        if (units.isEmpty()) return null
        val point = anchor.point ?: return null
        if (point.x == -1 || point.y == -1) return null

        val bitmapH = units.size
        val bitmapW = units[0].size
        val affected = ArrayList<DrawUnit2>()

        for (m in -2 until 3) {
            for (n in -2 until 3) {
                // m and n range over -2..2. Skipping the four cells where both offsets are ±2
                // leaves 21 cells.
                if (abs(m) == 2 && abs(n) == 2) continue
                val pixY = point.y + m
                val pixX = point.x + n
                // 边界检查
                if (pixY < 0 || pixY >= bitmapH) continue
                if (pixX < 0 || pixX >= bitmapW) continue

                val unit = units[pixY][pixX]
                if (!unit.isEnabled()) continue
                // The unit's index minus 1 must be a valid pool position, so index 0 and indices
                // beyond the pool list are skipped.
                if (colors.size == 0 || unit.index() - 1 !in colors.indices) continue

                if (!unit.isCorrect()) {
                    // Each cell is painted with its own pool's color, which makes these cells
                    // correct by the pool's standard. Pool counters are not touched here; the
                    // caller gets the affected list.
                    addOrReplacePath(unit, colors[unit.index() - 1].color, unit.index())
                    affected.add(unit)
                }
            }
        }
        return affected
    }

    /**
     * 油漆桶（FloodFill）涂色。以 [anchor] 为起点填充连通区域。
     */
    fun floodFillAt(
        units: Array<Array<DrawUnit2>>,
        paint: Int,
        index: Int,
        anchor: TouchAnchor,
        drawListener: ValueCallback<DrawUnit2>
    ) {
        // Same sentinel checks as unitAt before the fill starts.
        if (units.isEmpty()) return
        val point = anchor.point ?: return
        if (point.x == -1 || point.y == -1) return
        floodFill(units, paint, index, point.y, point.x, drawListener)
        // Clearing after each fill lets the next fill revisit cells. Without this, later fills
        // would stop at cells visited by earlier fills.
        visited.clear()
    }

    /**
     * 单格精确涂色。
     */
    fun paintUnitAt(
        units: Array<Array<DrawUnit2>>,
        colorPaints: ArrayList<ColorPaint>,
        paint: Int,
        index: Int,
        anchor: TouchAnchor
    ): DrawUnit2? {
        if (units.isEmpty()) return null
        val point = anchor.point ?: return null
        val pixY = point.y
        val pixX = point.x

        // The bounds checks reject every negative coordinate, including the -1 sentinel.
        if (pixY < 0 || pixY >= units.size) return null
        if (pixX < 0 || pixX >= units[0].size) return null
        val unit = units[pixY][pixX]
        if (!unit.isEnabled()) return null
        if (unit.isCorrect()) return null
        // Uses the caller's paint and index, not the unit's own index, so the stored index can
        // differ from the one assigned at build time.
        addOrReplacePath(unit, paint, index)
        return unit
    }

    /**
     * 单个 unit 直接涂色（调用方已持有 unit 引用）。
     * @return 涂色成功返回 true，已正确或无效返回 false
     */
    fun paintUnit(
        unit: DrawUnit2,
        colors: List<ColorPaint>
    ): Boolean {
        // Applies the same per-cell rules as paintNeighbours to one unit that the caller already
        // holds.
        if (!unit.isEnabled()) return false
        if (colors.size == 0 || unit.index() - 1 !in colors.indices) return false
        if (unit.isCorrect()) return false
        addOrReplacePath(unit, colors[unit.index() - 1].color, unit.index())
        return true
    }

    // ── 序列化 ───────────────────────────────────────────────────────────────────

    /** 将当前路径序列化为字节数组。 */
    fun pathsToBytes(): ByteArray? = DrawArt.convertPathsToByteArray(paths)

    /** 当前已绘制的路径 */
    fun getDrawPaths(): List<ColorPath> = paths

    // ── 创建画板单元 ──────────────────────────────────────────────────────────────

    /**
     * 从颜色/灰度矩阵构建画板单元数组，从中间向两端构建。
     */
    fun createUnits(
        originMatrix: IntArray,
        grayMatrix: IntArray,
        columnCount: Int,
        colors: MutableList<Int>,
        grayColors: MutableList<Int>? = null,
        unitCallback: UnitCallback? = null
    ): Array<Array<DrawUnit2>> {
        // Same indexing rules and middle-outward order as buildUnitsFromColors. It reads no
        // instance state.
        val rows = originMatrix.size / columnCount
        val cols = columnCount
        val units = Array(rows) { arrayOfNulls<DrawUnit2>(cols) }
        val middle = rows / 2 * cols + cols / 2

        fun buildUnit(i: Int) {
            val rowIndex = i / cols
            val colIndex = i % cols
            var gray = grayMatrix[i]
            val color = originMatrix[i]
            // Setting gray before or after the lookup has no effect, because indexOf does not
            // depend on gray.
            if (color == -1) gray = -1
            val fillIndex = colors.indexOf(color) + 1
            val id: Int
            if (gray == 0 || fillIndex > 0) {
                id = fillIndex
            } else {
                colors.add(color)
                grayColors?.add(gray)
                id = colors.size
            }
            val unit = DrawUnit2(colIndex, rowIndex, gray, color, id)
            units[rowIndex][colIndex] = unit
            unitCallback?.onUnit(unit, colIndex, rowIndex, color)
        }

        for (i in middle downTo 0) buildUnit(i)
        for (i in middle until grayMatrix.size) buildUnit(i)
        @Suppress("UNCHECKED_CAST")
        return units as Array<Array<DrawUnit2>>
    }

    /**
     * 带皮肤换色的版本，并把每个新颜色对应的颜色序号记入 [oldColors]。
     */
    fun createSkinUnits(
        originMatrix: IntArray,
        grayMatrix: IntArray,
        skinColors: Map<Int, ColorPool>,
        columnCount: Int,
        resetColors: MutableList<ColorPool>,
        oldColors: MutableMap<Int, Int>,
        unitCallback: UnitCallback? = null
    ): Array<Array<DrawUnit2>> {
        val rows = originMatrix.size / columnCount
        val cols = columnCount
        val units = Array(rows) { arrayOfNulls<DrawUnit2>(cols) }
        // usedColors is local and starts empty, so indices restart at 1 on every call, independent
        // of any caller list.
        val usedColors = ArrayList<Int>()
        val middle = rows / 2 * cols + cols / 2

        fun buildUnit(i: Int) {
            val rowIndex = i / cols
            val colIndex = i % cols
            val gray = grayMatrix[i]
            val color = originMatrix[i]

            val surfaceGray = if (color == -1) -1 else gray
            var surfaceColor = color
            var skinGray = surfaceGray

            var finalGray = surfaceGray
            var finalColor = surfaceColor

            val recolor = skinColors[color]
            if (recolor != null) {
                finalGray = recolor.gray()
                finalColor = recolor.color()
                surfaceColor = recolor.skinColor()
                skinGray = recolor.skinGray()
            }

            val fillIndex = usedColors.indexOf(surfaceColor) + 1
            val id: Int
            if (skinGray == 0 || fillIndex > 0) {
                id = fillIndex
            } else {
                usedColors.add(surfaceColor)
                resetColors.add(ColorPool(surfaceColor, skinGray, finalColor, finalGray))
                id = usedColors.size
                // Maps the final color to its new index. If two surface colors share a final
                // color, the later one overwrites the earlier.
                oldColors[finalColor] = id
            }

            val unit = DrawUnit2(colIndex, rowIndex, finalGray, finalColor, id)
            units[rowIndex][colIndex] = unit
            unitCallback?.onUnit(unit, colIndex, rowIndex, finalColor)
        }

        for (i in middle downTo 0) buildUnit(i)
        for (i in middle until grayMatrix.size) buildUnit(i)
        @Suppress("UNCHECKED_CAST")
        return units as Array<Array<DrawUnit2>>
    }

    /**
     * 创建画板单元，并用 paths 中的记录回填；
     * 若有记录缺少颜色序号则补全，并上传路径。
     */
    fun buildAndUpload(
        art: DrawArt?,
        originMatrix: IntArray,
        grayMatrix: IntArray,
        columnCount: Int,
        colors: MutableList<Int>,
        grayColors: MutableList<Int>?
    ): Array<Array<DrawUnit2>> {
        // Builds a fresh grid with no callback before replaying the records.
        val units = createUnits(originMatrix, grayMatrix, columnCount, colors, grayColors)

        var uploadNeeded = false
        paths.forEach {
            // Records outside the new grid are skipped but kept in `paths`.
            if (it.y() < 0 || it.y() >= units.size) return@forEach
            if (it.x() < 0 || it.x() >= units[0].size) return@forEach
            val unit = units[it.y().toInt()][it.x().toInt()]
            // The index is recomputed from the record's color in the current `colors`. A color
            // that is not listed gives 0.
            val index = colors.indexOf(it.color()) + 1
            // The fill uses the recomputed index, not the stored one.
            unit.fill(it.color(), index)
            // Only records without a valid index (below 1) are updated, and each such record
            // triggers an upload. A record whose color is not listed is updated to 0 and triggers
            // an upload each time.
            if (it.index() < 1) {
                it.setIndex(index)
                uploadNeeded = true
            }
        }

        if (uploadNeeded) {
            // With a null art, the in-memory indices are still updated, but nothing is uploaded.
            art?.uploadDrawPath(pathsToBytes())
        }
        return units
    }

    /**
     * 按皮肤颜色创建画板单元，并用 paths 中的记录回填。
     */
    fun rebuildUnitsFromPaths(
        originMatrix: IntArray,
        grayMatrix: IntArray,
        skinColors: Map<Int, ColorPool>,
        columnCount: Int,
        resetColors: MutableList<ColorPool>,
    ) : Array<Array<DrawUnit2>> {
        // The oldColors map is a throwaway here, so its index mapping is discarded.
        val units = createSkinUnits(originMatrix, grayMatrix, skinColors, columnCount, resetColors, LinkedHashMap())
        paths.forEach {
            if (it.y() < 0 || it.y() >= units.size) return@forEach
            if (it.x() < 0 || it.x() >= units[0].size) return@forEach
            val unit = units[it.y().toInt()][it.x().toInt()]
            // Unlike buildAndUpload, this replays each record's stored color and index without
            // recomputing anything.
            unit.fill(it.color(), it.index())
        }
        return units
    }

    /** paths 是否为空 */
    fun isPathsEmpty(): Boolean = paths.isNullOrEmpty()

}
