/*
 * Draws the image as three stacked copies along one axis. The smallest and faintest copy is drawn
 * first, then a mid-sized half-transparent one, then a full-size opaque one on top, with the
 * copies spaced centerOffset apart. onSizeChanged sets contentSize to the shorter content side and
 * centerOffset to half the difference between the sides, and onDraw relies on both, so a size pass
 * must come first. Attributes read in init choose the axis and direction (layoutMode), the shrink
 * step (borderWidth) and whether onMeasure lengthens one side. Every draw rebuilds the three
 * bitmaps from the current drawable.
 */
package com.evrarel.jalnonor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageView

import app.attr.StyleableIds
import util.ViewUtils

class OverlayImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var contentWidth: Int = 0
    private var contentHeight: Int = 0
    private var contentSize: Int = 0
    private var centerOffset: Float = 0.toFloat()
    private var firstBitmap: Bitmap? = null
    private var secondBitmap: Bitmap? = null
    private var thirdBitmap: Bitmap? = null
    /**
     * True only when the current bitmaps were created here. A BitmapDrawable's own bitmap is
     * handed back unchanged, and this flag keeps it from being passed to recycleBitmap.
     */
    private var bitmapsOwned: Boolean = false

    private val firstPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val secondPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thirdPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var layoutMode: Int = 0
    private var borderWidth: Float = 0.toFloat()
    private var extraSpaceEnabled: Boolean = false

    /**
     * A BitmapDrawable's own bitmap is returned at its own size, ignoring width and height. Any
     * other drawable is rendered into a new ARGB_8888 bitmap of the given size, which must be
     * positive because createBitmap rejects zero or negative sizes.
     */
    private fun drawableToBitmap(drawable: Drawable?, width: Int, height: Int): Bitmap? {
        if (drawable == null) return null
        if (drawable is BitmapDrawable) return drawable.bitmap

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // draw paints within the drawable's bounds, so the bounds are set to fill the new bitmap.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    fun createGradientDrawable(color1: String, color2: String): Drawable {
        val colors = intArrayOf(Color.parseColor(color1), Color.parseColor(color2))
        val drawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
        // The corner radius comes from a dimension resource, truncated to whole pixels.
        drawable.cornerRadius = ViewUtils.contextOf(this).resources.getDimensionPixelOffset(2131165284).toFloat()
        return drawable
    }

    init {

        // Index 0 turns on extra space (default false), 1 is the layout mode (default 0) and 2 is
        // the border width (default 4 dp). The TypedArray is recycled once read.
        val a = context.obtainStyledAttributes(attrs, StyleableIds.OverlayImageView)
        layoutMode = a.getInteger(1, 0)
        borderWidth = a.getDimension(2, ViewUtils.dpToPx(4).toFloat())
        extraSpaceEnabled = a.getBoolean(0, false)
        a.recycle()

        // Alphas of 51, 127 and 255 make the copies about 20%, 50% and fully opaque.
        firstPaint.alpha = 51
        secondPaint.alpha = 127
        thirdPaint.alpha = 255
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) return

        var firstWidth = 0f
        var firstHeight = 0f
        var secondWidth = 0f
        var secondHeight = 0f
        var firstX = 0f
        var firstY = 0f
        var secondX = 0f
        var secondY = 0f
        var thirdX = 0f
        var thirdY = 0f

        // Three stacked copies of the drawable, shifted along the mode's axis
        when (layoutMode) {
            // Example for mode 0: 120x100 content with borderWidth 4 gives contentSize 100 and
            // centerOffset 10. The copies are then 100x84 at (0,8), 100x92 at (10,4) and 100x100
            // at (20,0), so together they span the full width and each is vertically centred.
            0 -> {
                firstWidth = contentSize.toFloat()
                firstHeight = contentSize - borderWidth * 4
                secondWidth = contentSize.toFloat()
                secondHeight = contentSize - borderWidth * 2
                firstY = borderWidth * 2
                secondX = centerOffset
                secondY = borderWidth
                thirdX = centerOffset * 2
            }

            // Mirrors mode 0 on the vertical axis: widths shrink and stay centred while each copy
            // steps down by centerOffset.
            1 -> {
                firstWidth = contentSize - borderWidth * 4
                firstHeight = contentSize.toFloat()
                secondWidth = contentSize - borderWidth * 2
                secondHeight = contentSize.toFloat()
                firstX = borderWidth * 2
                secondX = borderWidth
                secondY = centerOffset
                thirdY = centerOffset * 2
            }

            // Reverses mode 0, putting the faint copy at twice centerOffset and the opaque copy at
            // the left edge.
            2 -> {
                firstWidth = contentSize.toFloat()
                firstHeight = contentSize - borderWidth * 4
                secondWidth = contentSize.toFloat()
                secondHeight = contentSize - borderWidth * 2
                firstX = centerOffset * 2
                firstY = borderWidth * 2
                secondX = centerOffset
                secondY = borderWidth
            }

            // Reverses mode 1, with the opaque copy at the top.
            3 -> {
                firstWidth = contentSize - borderWidth * 4
                firstHeight = contentSize.toFloat()
                secondWidth = contentSize - borderWidth * 2
                secondHeight = contentSize.toFloat()
                firstX = borderWidth * 2
                firstY = centerOffset * 2
                secondX = borderWidth
                secondY = centerOffset
            }
        }

        // Bitmaps made on the previous draw go to recycleBitmap before being replaced.
        // bitmapsOwned skips a BitmapDrawable's own bitmap.
        if (bitmapsOwned && firstBitmap != null) {
            ViewUtils.recycleBitmap(firstBitmap!!)
        }
        if (bitmapsOwned && secondBitmap != null) {
            ViewUtils.recycleBitmap(secondBitmap!!)
        }
        if (bitmapsOwned && thirdBitmap != null) {
            ViewUtils.recycleBitmap(thirdBitmap!!)
        }

        firstBitmap = drawableToBitmap(drawable, firstWidth.toInt(), firstHeight.toInt())
        secondBitmap = drawableToBitmap(drawable, secondWidth.toInt(), secondHeight.toInt())
        thirdBitmap = drawableToBitmap(drawable, contentSize, contentSize)
        // Set after the new bitmaps exist, so that the next draw knows whether it may recycle
        // them.
        bitmapsOwned = drawable !is BitmapDrawable

        // The destination rect takes the bitmap's own size, so a BitmapDrawable's bitmap is drawn
        // unscaled at its offset plus the left and top padding.
        if (firstBitmap != null && !firstBitmap!!.isRecycled) {
            val destRect = RectF(0f, 0f, firstBitmap!!.width.toFloat(), firstBitmap!!.height.toFloat())
            destRect.offset(firstX + paddingLeft, firstY + paddingTop)
            canvas.drawBitmap(firstBitmap!!, null, destRect, firstPaint)
        }

        if (secondBitmap != null && !secondBitmap!!.isRecycled) {
            val destRect = RectF(0f, 0f, secondBitmap!!.width.toFloat(), secondBitmap!!.height.toFloat())
            destRect.offset(secondX + paddingLeft, secondY + paddingTop)
            canvas.drawBitmap(secondBitmap!!, null, destRect, secondPaint)
        }

        if (thirdBitmap != null && !thirdBitmap!!.isRecycled) {
            val destRect = RectF(0f, 0f, thirdBitmap!!.width.toFloat(), thirdBitmap!!.height.toFloat())
            destRect.offset(thirdX + paddingLeft, thirdY + paddingTop)
            canvas.drawBitmap(thirdBitmap!!, null, destRect, thirdPaint)
        }
    }

    /**
     * With extra space on, modes 0 and 2 set the width to dpToPx(12) plus the height's spec size,
     * and modes 1 and 3 do the same for the height. The spec mode is ignored. onSizeChanged then
     * turns that surplus into centerOffset.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (extraSpaceEnabled) {
            val wSize = MeasureSpec.getSize(widthMeasureSpec)
            val hSize = MeasureSpec.getSize(heightMeasureSpec)

            var width = wSize
            var height = hSize

            when (layoutMode) {
                0 -> {
                    width = ViewUtils.dpToPx(12) + hSize
                }
                1 -> {
                    height = ViewUtils.dpToPx(12) + wSize
                }
                2 -> {
                    width = ViewUtils.dpToPx(12) + hSize
                }
                3 -> {
                    height = ViewUtils.dpToPx(12) + wSize
                }
            }

            setMeasuredDimension(width, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Example: 120x100 content gives contentSize 100 and centerOffset 10. Equal sides give an
        // offset of 0, so the copies then differ only in size.
        contentWidth = width - paddingStart - paddingEnd
        contentHeight = height - paddingTop - paddingBottom
        contentSize = if (contentWidth > contentHeight) contentHeight else contentWidth
        centerOffset =
            if (contentWidth > contentHeight) (contentWidth - contentHeight).toFloat() / 2
            else (contentHeight - contentWidth).toFloat() / 2
    }
}
