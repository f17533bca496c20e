package com.evrarel.jalnonor.widget.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.evrarel.jalnonor.drawboard.CreateBoardView
import sticker.Sticker
import sticker.StickerOperationListener
import util.ViewUtils
import kotlin.math.hypot

/**
 * The layer above the create-art board that holds pixel stickers. A sticker pixel is one board
 * cell (stickers are scaled by the board's grid size and follow the board's pans and zooms);
 * stickers can be dragged, and applyStickers paints each visible sticker pixel into the board cell
 * under it and then removes the stickers.
 */
class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val stickers = ArrayList<Sticker>()
    private var handlingSticker: Sticker? = null
    private var showIcons = true
    private var showBorder = true
    private var stickerScale = 1f
    private var createBoardView: CreateBoardView? = null
    private var listener: StickerOperationListener? = null

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ViewUtils.dpToPx(1).toFloat()
        color = Color.WHITE
    }
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
    }
    private val iconMarkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = ViewUtils.dpToPx(2).toFloat()
    }
    private val iconRadius = ViewUtils.dpToPx(10).toFloat()
    private val bound = RectF()
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    init {
        setWillNotDraw(false)
    }

    fun setShowIcons(showIcons: Boolean) {
        this.showIcons = showIcons
        invalidate()
    }

    fun setShowBorder(showBorder: Boolean) {
        this.showBorder = showBorder
        invalidate()
    }

    fun setCreateBoardView(createBoardView: CreateBoardView) {
        this.createBoardView = createBoardView
    }

    fun setOnStickerOperationListener(listener: StickerOperationListener?) {
        this.listener = listener
    }

    fun isEmpty(): Boolean = stickers.isEmpty()

    /** The size in px of one board cell, which is the size a sticker pixel is drawn at. */
    fun setStickerScale(gridSize: Float) {
        stickerScale = gridSize
    }

    /**
     * Where a sticker's centre goes by default in the part of the view above bottomMar; gravity
     * bits 2 top, 0x10 bottom, 4 left, 8 right, anything else centred.
     */
    fun centerPointFor(sticker: Sticker, gravity: Int, bottomMar: Int): PointF {
        val w = width.toFloat()
        val h = height.toFloat() - bottomMar
        val x = when {
            (gravity and 4) > 0 -> w / 4f
            (gravity and 8) > 0 -> w * 0.75f
            else -> w / 2f
        }
        val y = when {
            (gravity and 2) > 0 -> h / 4f
            (gravity and 0x10) > 0 -> h * 0.75f
            else -> h / 2f
        }
        return PointF(x, y)
    }

    /** Adds a sticker whose matrix already centres it on (px, py), scaled to the grid about it. */
    fun addSticker(sticker: Sticker, px: Float, py: Float) {
        sticker.getMatrix().postScale(stickerScale, stickerScale, px, py)
        stickers.add(sticker)
        handlingSticker = sticker
        listener?.onAdd(sticker)
        invalidate()
    }

    fun translateStickers(tx: Float, ty: Float) {
        stickers.forEach { it.getMatrix().postTranslate(tx, ty) }
        invalidate()
    }

    /** Follows a board zoom by scaleRatio about (centerWorldX, centerWorldY); v is the new scale. */
    fun scaleStickers(v: Float, scaleRatio: Float, centerWorldX: Float, centerWorldY: Float) {
        stickers.forEach { it.getMatrix().postScale(scaleRatio, scaleRatio, centerWorldX, centerWorldY) }
        invalidate()
    }

    fun endTransform() {
        invalidate()
    }

    fun clearStickers() {
        stickers.forEach { it.release() }
        stickers.clear()
        handlingSticker = null
        invalidate()
    }

    /**
     * Paints every visible pixel of every sticker (the later sticker on top) into the board cell
     * under the pixel's centre, removes the stickers and then calls done.
     */
    fun applyStickers(done: (() -> Unit)? = null) {
        val board = createBoardView
        if (board != null) {
            val point = FloatArray(2)
            for (sticker in stickers) {
                val bitmap = stickerBitmap(sticker) ?: continue
                for (j in 0 until bitmap.height) {
                    for (i in 0 until bitmap.width) {
                        val color = bitmap.getPixel(i, j)
                        if (Color.alpha(color) == 0) continue
                        point[0] = i + 0.5f
                        point[1] = j + 0.5f
                        sticker.getMatrix().mapPoints(point)
                        board.paintCellAt(point[0], point[1], color)
                    }
                }
            }
            board.invalidate()
        }
        clearStickers()
        done?.invoke()
    }

    private fun stickerBitmap(sticker: Sticker): Bitmap? {
        val drawable = sticker.getDrawable() ?: return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        if (sticker.getWidth() <= 0 || sticker.getHeight() <= 0) return null
        val bitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, sticker.getWidth(), sticker.getHeight())
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        for (sticker in stickers) {
            sticker.draw(canvas)
        }
        val selected = handlingSticker ?: return
        if (showBorder || showIcons) selected.getMappedBound(bound)
        if (showBorder) canvas.drawRect(bound, borderPaint)
        if (showIcons) {
            // The delete icon sits on the top-right corner of the selected sticker.
            canvas.drawCircle(bound.right, bound.top, iconRadius, iconPaint)
            val d = iconRadius / 2f
            canvas.drawLine(bound.right - d, bound.top - d, bound.right + d, bound.top + d, iconMarkPaint)
            canvas.drawLine(bound.right - d, bound.top + d, bound.right + d, bound.top - d, iconMarkPaint)
        }
    }

    private fun findStickerAt(x: Float, y: Float): Sticker? {
        for (i in stickers.indices.reversed()) {
            if (stickers[i].contains(x, y)) return stickers[i]
        }
        return null
    }

    private fun onDeleteIcon(x: Float, y: Float): Boolean {
        val selected = handlingSticker ?: return false
        if (!showIcons) return false
        selected.getMappedBound(bound)
        return hypot(x - bound.right, y - bound.top) <= iconRadius
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            return onDeleteIcon(ev.x, ev.y) || findStickerAt(ev.x, ev.y) != null
        }
        return super.onInterceptTouchEvent(ev)
    }

    /** A press on a sticker selects and drags it; a press elsewhere is left to the board below. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (onDeleteIcon(event.x, event.y)) {
                    val selected = handlingSticker!!
                    stickers.remove(selected)
                    handlingSticker = null
                    listener?.onDelete(selected)
                    selected.release()
                    invalidate()
                    return true
                }
                val sticker = findStickerAt(event.x, event.y) ?: return false
                handlingSticker = sticker
                // The touched sticker moves to the top.
                stickers.remove(sticker)
                stickers.add(sticker)
                lastX = event.x
                lastY = event.y
                dragging = true
                listener?.onTouchDown(sticker)
                listener?.onSelect(sticker)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                val sticker = handlingSticker
                if (dragging && sticker != null) {
                    sticker.getMatrix().postTranslate(event.x - lastX, event.y - lastY)
                    lastX = event.x
                    lastY = event.y
                    listener?.onMove(sticker)
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val sticker = handlingSticker
                if (dragging && sticker != null) listener?.onDragEnd(sticker)
                dragging = false
            }
        }
        return true
    }
}
