package com.evrarel.jalnonor.drawboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util2.isDarkColor
import model.DrawUnit2
import model.TouchAnchor

/**
 * The colour-by-number board: each cell of the art drawn at the largest size that fits, centred.
 * A cell that is still open shows its gray with its colour's number, a cell painted right shows
 * its colour, a cell painted wrong shows the wrong colour under its number. Cells of the selected
 * number are marked. A tap reports the cell it falls on; a drag reports every new cell it crosses.
 */
class ColorBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    interface OnBoardTouchListener {
        /** A cell touched: [first] for the cell the touch went down on, false for a drag's later cells. */
        fun onBoardTouched(anchor: TouchAnchor, first: Boolean)

        /** The touch ended. */
        fun onBoardReleased()
    }

    private var units: Array<Array<DrawUnit2>>? = null
    private var selectedIndex = 0
    private var listener: OnBoardTouchListener? = null
    private var scale = 1f
    private var offset = PointF()
    private var lastCell: Point? = null

    private val cellPaint = Paint()
    private val markPaint = Paint().apply { color = 0x553D8BFF }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setUnits(units: Array<Array<DrawUnit2>>) {
        this.units = units
        updateScale()
        invalidate()
    }

    fun getUnits(): Array<Array<DrawUnit2>>? = units

    /** The 1-based number whose cells are marked; 0 marks none. */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        invalidate()
    }

    fun setOnBoardTouchListener(listener: OnBoardTouchListener) {
        this.listener = listener
    }

    private fun columns(): Int = units?.firstOrNull()?.size ?: 0

    private fun rows(): Int = units?.size ?: 0

    private fun updateScale() {
        if (columns() == 0 || rows() == 0 || width == 0 || height == 0) return
        scale = PixelBoardUtils.fitScaleInt(width.toFloat(), height.toFloat(), columns(), rows())
        offset = PixelBoardUtils.centerOffset(width.toFloat(), height.toFloat(), scale, columns(), rows())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateScale()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val grid = units ?: return
        textPaint.textSize = scale * 0.5f
        for (row in grid) for (unit in row) {
            if (!unit.isEnabled()) continue
            val left = offset.x + unit.x * scale
            val top = offset.y + unit.y * scale
            val fill = unit.fillColor
            val painted = fill != null && unit.isCorrect()
            cellPaint.color = if (painted) unit.color else fill ?: lighten(unit.gray)
            canvas.drawRect(left, top, left + scale, top + scale, cellPaint)
            if (painted) continue
            if (unit.index == selectedIndex) canvas.drawRect(left, top, left + scale, top + scale, markPaint)
            textPaint.color = if (isDarkColor(cellPaint.color)) Color.WHITE else Color.DKGRAY
            canvas.drawText(unit.index.toString(), left + scale / 2, top + (scale - textPaint.ascent() - textPaint.descent()) / 2, textPaint)
        }
    }

    /** Open cells show their gray lifted toward white, so the numbers stay readable. */
    private fun lighten(gray: Int): Int {
        val g = Color.red(gray)
        val v = g + (255 - g) * 2 / 3
        return Color.rgb(v, v, v)
    }

    /** The cell under a view point, as BoardPainter reads it: -1 marks a point off the board. */
    fun anchorAt(x: Float, y: Float): TouchAnchor {
        val column = Math.floor(((x - offset.x) / scale).toDouble()).toInt()
        val row = Math.floor(((y - offset.y) / scale).toDouble()).toInt()
        if (column < 0 || row < 0 || column >= columns() || row >= rows()) return TouchAnchor(Point(-1, -1))
        return TouchAnchor(Point(column, row))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (units == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val anchor = anchorAt(event.x, event.y)
                lastCell = anchor.point
                listener?.onBoardTouched(anchor, true)
            }
            MotionEvent.ACTION_MOVE -> {
                val anchor = anchorAt(event.x, event.y)
                if (anchor.point != lastCell) {
                    lastCell = anchor.point
                    listener?.onBoardTouched(anchor, false)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lastCell = null
                listener?.onBoardReleased()
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /** The board as a picture, one pixel a cell: painted cells in their colour, open ones in gray. */
    fun renderBitmap(): Bitmap? {
        val grid = units ?: return null
        if (columns() == 0) return null
        val bitmap = Bitmap.createBitmap(columns(), rows(), Bitmap.Config.ARGB_8888)
        for (row in grid) for (unit in row) {
            if (!unit.isEnabled()) continue
            bitmap.setPixel(unit.x, unit.y, unit.fillColor ?: lighten(unit.gray))
        }
        return bitmap
    }
}
