/*
 * Draws a soft shadow behind its child views by painting a fully transparent rectangle or circle
 * whose only visible part is the paint's shadow layer. Styled attributes are read once at
 * construction into the shadow color, radius, offsets, side mask and shape. onMeasure turns the
 * radius, offsets and side mask into two things: the padding that pushes children inward, and the
 * bounds of the shadow shape. onDraw then paints that shape. The setters request both layout and
 * redraw, so both steps rerun with the new value.
 */
package com.evrarel.jalnonor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.evrarel.jalnonor.R
import util.ViewUtils
import kotlin.math.min

open class ShadowLayoutChallenge @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var shadowColor = 0
    private var shadowRadius = 0f
    private var shadowDx = 0f
    private var shadowDy = 0f
    /**
     * Bit mask of SIDE_* flags; each set flag reserves shadow space on that edge.
     */
    private var sides = ALL_SIDES
    private var shape = SHAPE_RECT


    private fun dpToPx(dpValue: Float): Float {
        // 1/2 接近 0.5f
        return (dpValue * context.resources.displayMetrics.density) + 0.5f

    }

    private fun readAttributes(attrs: AttributeSet?) {
        // Shadow layers need software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // A ViewGroup skips onDraw by default; clearing this flag lets the shadow shape be
        // painted.
        setWillNotDraw(false)
        val a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout)
        shadowColor = a.getColor(R.styleable.ShadowLayout_shadowColorChallenge,
            context.resources.getColor(android.R.color.black))
        shadowRadius = a.getDimension(R.styleable.ShadowLayout_shadowRadiusChallenge,
            dpToPx(0f))
        shadowDx = a.getDimension(R.styleable.ShadowLayout_shadowDxChallenge,
            dpToPx(0f))
        shadowDy = a.getDimension(R.styleable.ShadowLayout_shadowDyChallenge,
            dpToPx(0f))
        sides = a.getInt(R.styleable.ShadowLayout_shadowSidesChallenge, ALL_SIDES)
        shape = a.getInt(R.styleable.ShadowLayout_shadowShapeChallenge, SHAPE_RECT)
        a.recycle()
        applyShadowPaint()
    }

    private fun applyShadowPaint() {
        shadowPaint.reset()
        shadowPaint.isAntiAlias = true
        // A transparent fill keeps the shape itself invisible, so only the shadow layer set below
        // shows.
        shadowPaint.color = 0x0
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The paint is rebuilt on each draw so that values changed by the setters take effect
        // here.
        applyShadowPaint()
        // The circle is centred in rect with a radius of half its shorter side; for example, a 200
        // by 120 rect gives radius 60. Shape values other than the two constants draw nothing.
        if (shape == SHAPE_RECT) {
            canvas.drawRect(rect, shadowPaint)
        } else if (shape == SHAPE_CIRCLE) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), min(rect.width(), rect.height()) / 2, shadowPaint)
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Space kept on each flagged side is the blur radius plus a fixed dp(5) margin.
        val boundSize = shadowRadius + ViewUtils.dp(5)
        var width = measuredWidth.toFloat()
        var height = measuredHeight.toFloat()
        var left = 0F
        var top = 0F
        var paddingL = 0
        var paddingT = 0
        var paddingR = 0
        var paddingB = 0

        // Infix and binds tighter than ==, so the mask test runs first. Example with all sides
        // set, a 300 by 100 measurement and boundSize 20: left and top become 20, width 280,
        // height 80, and every padding is 20.
        if (sides and SIDE_LEFT == SIDE_LEFT) {
            paddingL = boundSize.toInt()
            left = boundSize
        }
        if (sides and SIDE_TOP == SIDE_TOP) {
            paddingT = boundSize.toInt()
            top = boundSize
        }
        if (sides and SIDE_RIGHT == SIDE_RIGHT) {
            width = measuredWidth - boundSize
            paddingR = boundSize.toInt()
        }
        if (sides and SIDE_BOTTOM == SIDE_BOTTOM) {
            height = measuredHeight - boundSize
            paddingB = boundSize.toInt()
        }
        // Positive offsets move the shadow right or down, so that much more is taken off the shape
        // and added to the bottom or right padding.
        if (shadowDy != 0f) {
            height -= shadowDy
            paddingB += shadowDy.toInt()
        }
        if (shadowDx != 0f) {
            width -= shadowDx
            paddingR += shadowDx.toInt()
        }
        val offsetX = 8
        // The shape is inset dp(8) on each horizontal side and dp(5) at the bottom inside the
        // reserved area.
        rect.left = left + ViewUtils.dp(offsetX)
        rect.top = top
        rect.right = width - ViewUtils.dp(offsetX)
        rect.bottom = height - ViewUtils.dp(5)
        setPadding(paddingL, paddingT, paddingR, paddingB)
        // Measuring again lets the children be sized against the padding just set, instead of
        // keeping the first pass's sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    fun setShadowColor(shadowColor: Int) {
        this.shadowColor = shadowColor
        requestLayout()
        postInvalidate()
    }

    /**
     * Layout is requested because boundSize, and with it the padding and rect, derive from the
     * radius.
     */
    fun setShadowRadius(shadowRadius: Float) {
        this.shadowRadius = shadowRadius
        requestLayout()
        postInvalidate()
    }


    init {
        readAttributes(attrs)
    }

    companion object {
        /**
         * Each side flag occupies its own hex digit, so ALL_SIDES is their bitwise OR.
         */
        private const val ALL_SIDES = 0x1111       // 4369
        private const val SIDE_LEFT = 0x1          // 1
        private const val SIDE_TOP = 0x10          // 16
        private const val SIDE_RIGHT = 0x100       // 256
        private const val SIDE_BOTTOM = 0x1000     // 4096
        private const val SHAPE_RECT = 1
        private const val SHAPE_CIRCLE = 0x10
    }

}
