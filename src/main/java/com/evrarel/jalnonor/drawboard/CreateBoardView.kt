package com.evrarel.jalnonor.drawboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.animation.BoardCallback
import model.ColorMod
import model.DrawUnit
import model.TouchAnchor
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * The create-art drawing board: the free-drawing cells of a PixelEditor, shown at a zoom the user
 * can change. One finger draws with the current ColorMod (Color: the cell under it, Brush: the
 * brush around it, Eraser: clears the cell, Bucket: a tap flood-fills) or, in Move and None modes,
 * pans the board; two fingers pan and zoom it in every mode. Every change of zoom or position is
 * told to the BoardCallback, so the sticker layer above can follow the picture. A double tap in
 * Move mode shows the whole picture without its grid (the preview) until the next tap or
 * exitPreview.
 */
open class CreateBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    /** The rectangle a board cell is drawn in, in view coordinates. */
    class Cell(val rect: RectF)

    /** The board's cells, [row][column]. */
    var drawingUnits: Array<Array<DrawUnit>> = emptyArray()
        private set
    private var pixelEditor: PixelEditor? = null
    private var callback: BoardCallback? = null
    private var colorMod = ColorMod("None")
    private var changed = false
    private var preview = false

    /** One cell's size in px (the zoom), its fit-to-screen size, and where cell (0, 0) starts. */
    private var cellSize = 0f
    private var minCellSize = 0f
    private var offsetX = 0f
    private var offsetY = 0f

    private var touchMode = TOUCH_NONE
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var moved = false
    private var lastCell: DrawUnit? = null
    private var lastTapTime = 0L
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val cellPaint = Paint()
    private val gridPaint = Paint().apply { color = Color.LTGRAY }
    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.GRAY
    }

    fun setup(units: Array<Array<DrawUnit>>, editor: PixelEditor, callback: BoardCallback) {
        drawingUnits = units
        pixelEditor = editor
        this.callback = callback
        changed = false
        preview = false
        cellSize = 0f
        fitToScreen()
        invalidate()
    }

    fun setColorMod(colorMod: ColorMod) {
        this.colorMod = colorMod
    }

    /** Whether anything was drawn, filled, erased, applied or cleared since setup. */
    fun hasChanges(): Boolean = changed

    fun isZoomed(): Boolean = cellSize > minCellSize * 1.01f

    /** Leaves the preview; false when the board was not in it. */
    fun exitPreview(): Boolean {
        if (!preview) return false
        preview = false
        invalidate()
        return true
    }

    /** Back to blank cells and no recorded paths. */
    fun clearBoard() {
        pixelEditor?.resetUnits(editorUnits())
        changed = true
        invalidate()
    }

    /** Shows the whole picture as large as it fits, centred. */
    fun fitToScreen() {
        val columns = columns()
        val rows = rows()
        if (columns == 0 || rows == 0 || width == 0 || height == 0) return
        minCellSize = min(width.toFloat() / columns, height.toFloat() / rows)
        transformTo(minCellSize, (width - minCellSize * columns) / 2f, (height - minCellSize * rows) / 2f)
        callback?.onTransformEnd()
    }

    /** The picture, one pixel a cell: painted cells in their colour, the others transparent. */
    fun renderBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(max(1, columns()), max(1, rows()), Bitmap.Config.ARGB_8888)
        for (row in drawingUnits) for (unit in row) {
            if (unit.isPainted()) bitmap.setPixel(unit.column(), unit.row(), unit.currentColor())
        }
        return bitmap
    }

    /** The cell under the view point (x, y), with its rectangle; null off the picture. */
    fun findCellAt(x: Float, y: Float): Cell? {
        val unit = unitAt(x, y) ?: return null
        val left = offsetX + unit.column() * cellSize
        val top = offsetY + unit.row() * cellSize
        return Cell(RectF(left, top, left + cellSize, top + cellSize))
    }

    /** The colour of the cell under the view point (x, y); 0 for a blank cell or off the picture. */
    fun getUnitColorAt(x: Float, y: Float): Int = unitAt(x, y)?.currentColor() ?: 0

    /** Paints the cell under the view point (x, y) with color, recorded as a drawn path. */
    fun paintCellAt(x: Float, y: Float, color: Int) {
        val editor = pixelEditor ?: return
        val unit = unitAt(x, y) ?: return
        if (editor.paintAnchor(editorUnits(), color, unit.currentColor(), anchorOf(unit)) != null) changed = true
    }

    private fun columns(): Int = drawingUnits.firstOrNull()?.size ?: 0

    private fun rows(): Int = drawingUnits.size

    @Suppress("UNCHECKED_CAST")
    private fun editorUnits(): Array<Array<DrawUnit?>> = drawingUnits as Array<Array<DrawUnit?>>

    private fun anchorOf(unit: DrawUnit): TouchAnchor = TouchAnchor(Point(unit.column(), unit.row()))

    private fun unitAt(x: Float, y: Float): DrawUnit? {
        if (cellSize <= 0f) return null
        val column = floor((x - offsetX) / cellSize).toInt()
        val row = floor((y - offsetY) / cellSize).toInt()
        if (row !in drawingUnits.indices || column !in 0 until columns()) return null
        return drawingUnits[row][column]
    }

    /**
     * Puts cell (0, 0) at (x, y) with cells of size px, and tells the callback how the picture
     * moved: a zoom by the size ratio about the view origin, then a shift.
     */
    private fun transformTo(size: Float, x: Float, y: Float) {
        val oldSize = cellSize
        val oldX = offsetX
        val oldY = offsetY
        cellSize = size
        offsetX = x
        offsetY = y
        val cb = callback
        if (cb != null && oldSize > 0f) {
            val ratio = size / oldSize
            if (ratio != 1f) cb.onScale(size, ratio, 0f, 0f)
            val tx = x - ratio * oldX
            val ty = y - ratio * oldY
            if (tx != 0f || ty != 0f) cb.onTranslate(tx, ty)
        }
        if (cb != null && size != oldSize) {
            cb.onGridSizeChanged(size)
            cb.onScaleChanged(size, minCellSize)
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (cellSize == 0f || !isZoomed()) {
            fitToScreen()
        } else if (columns() > 0) {
            minCellSize = min(w.toFloat() / columns(), h.toFloat() / rows())
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val columns = columns()
        val rows = rows()
        if (columns == 0 || cellSize <= 0f) return
        for (row in drawingUnits) for (unit in row) {
            if (!unit.isPainted()) continue
            cellPaint.color = unit.currentColor()
            val left = offsetX + unit.column() * cellSize
            val top = offsetY + unit.row() * cellSize
            canvas.drawRect(left, top, left + cellSize, top + cellSize, cellPaint)
        }
        val right = offsetX + columns * cellSize
        val bottom = offsetY + rows * cellSize
        if (!preview && cellSize >= MIN_GRID_PX) {
            for (c in 1 until columns) canvas.drawLine(offsetX + c * cellSize, offsetY, offsetX + c * cellSize, bottom, gridPaint)
            for (r in 1 until rows) canvas.drawLine(offsetX, offsetY + r * cellSize, right, offsetY + r * cellSize, gridPaint)
        }
        canvas.drawRect(offsetX, offsetY, right, bottom, borderPaint)
    }

    private fun draws(): Boolean = colorMod.isColor() || colorMod.isBrush() || colorMod.isEraser() || colorMod.isBucket()

    /** Draws on the cell under (x, y) with the current mode, once per cell a finger enters. */
    private fun drawAt(x: Float, y: Float) {
        val editor = pixelEditor ?: return
        val unit = unitAt(x, y) ?: return
        if (unit === lastCell) return
        lastCell = unit
        val drawn = when {
            colorMod.isEraser() -> editor.eraseAnchor(editorUnits(), anchorOf(unit))
            colorMod.isBrush() -> editor.getAroundUnits(editorUnits(), anchorOf(unit), colorMod.color)?.let { unit }
            else -> editor.paintAnchor(editorUnits(), colorMod.color, unit.currentColor(), anchorOf(unit))
        }
        if (drawn != null) onDrawn(drawn)
    }

    /** Flood-fills from the cell under (x, y) with the current colour. */
    private fun fillAt(x: Float, y: Float) {
        val editor = pixelEditor ?: return
        val unit = unitAt(x, y) ?: return
        val source = unit.currentColor()
        if (source == colorMod.color) return
        editor.fillFrom(editorUnits(), colorMod.color, source, anchorOf(unit)) { }
        onDrawn(unit)
    }

    private fun onDrawn(unit: DrawUnit) {
        changed = true
        invalidate()
        callback?.onUnitsFilled(drawingUnits, colorMod, unit)
    }

    private fun span(event: MotionEvent): Float = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))

    /** Moves the picture with two fingers: zoom about their middle by the change of their distance. */
    private fun pinch(event: MotionEvent) {
        val focusX = (event.getX(0) + event.getX(1)) / 2f
        val focusY = (event.getY(0) + event.getY(1)) / 2f
        val span = span(event)
        if (lastSpan > 0f && span > 0f) {
            val size = (cellSize * span / lastSpan).coerceIn(minCellSize, minCellSize * MAX_ZOOM)
            val ratio = size / cellSize
            transformTo(size, focusX - (lastX - offsetX) * ratio, focusY - (lastY - offsetY) * ratio)
        }
        lastSpan = span
        lastX = focusX
        lastY = focusY
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawingUnits.isEmpty() || cellSize <= 0f) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                moved = false
                lastCell = null
                touchMode = when {
                    preview -> TOUCH_NONE
                    draws() -> TOUCH_DRAW
                    else -> TOUCH_PAN
                }
                if (touchMode == TOUCH_DRAW && !colorMod.isBucket()) drawAt(event.x, event.y)
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (!preview && event.pointerCount == 2) {
                touchMode = TOUCH_PINCH
                lastSpan = span(event)
                lastX = (event.getX(0) + event.getX(1)) / 2f
                lastY = (event.getY(0) + event.getY(1)) / 2f
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop) moved = true
                when (touchMode) {
                    TOUCH_DRAW -> if (!colorMod.isBucket()) drawAt(event.x, event.y)
                    TOUCH_PAN -> if (moved) {
                        transformTo(cellSize, offsetX + event.x - lastX, offsetY + event.y - lastY)
                        lastX = event.x
                        lastY = event.y
                    }
                    TOUCH_PINCH -> if (event.pointerCount >= 2) pinch(event)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> if (touchMode == TOUCH_PINCH) {
                // The finger left on the board does nothing until the next touch.
                touchMode = TOUCH_NONE
                callback?.onTransformEnd()
            }
            MotionEvent.ACTION_UP -> {
                when (touchMode) {
                    TOUCH_DRAW -> if (colorMod.isBucket() && !moved) fillAt(event.x, event.y)
                    TOUCH_PAN -> if (moved) callback?.onTransformEnd() else onTap()
                    TOUCH_NONE -> if (!moved) exitPreview()
                }
                touchMode = TOUCH_NONE
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> touchMode = TOUCH_NONE
        }
        return true
    }

    /** A tap in a panning mode: the second of a double tap in Move mode opens the preview. */
    private fun onTap() {
        val now = System.currentTimeMillis()
        if (colorMod.isMove() && now - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
            lastTapTime = 0L
            preview = true
            fitToScreen()
            invalidate()
        } else {
            lastTapTime = now
        }
    }

    override fun performClick(): Boolean = super.performClick()

    companion object {
        private const val TOUCH_NONE = 0
        private const val TOUCH_DRAW = 1
        private const val TOUCH_PAN = 2
        private const val TOUCH_PINCH = 3
        private const val MAX_ZOOM = 10f
        /** Below this cell size in px the grid lines are left out. */
        private const val MIN_GRID_PX = 6f
    }
}
