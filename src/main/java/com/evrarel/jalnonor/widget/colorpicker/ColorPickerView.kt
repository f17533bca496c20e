/*
 * Draws an HSV colour picker and turns touches into colour edits, all held in one hsv array of
 * hue, saturation and value. onSizeChanged splits the padded area into the square, the hue bar and
 * the two buttons. onDraw paints them from hsv, and pick writes hsv from the touch position in
 * whichever area the gesture began on. onTouchEvent routes each gesture through pick and the
 * listener, and setColor replaces hsv from outside. The square's shader is rebuilt only when the
 * hue has changed since it was last made.
 */
package com.evrarel.jalnonor.widget.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import util.ViewUtils
import kotlin.math.max
import kotlin.math.min

/**
 * The colour panel of the create-art screen. From left to right: a saturation/brightness square
 * for the current hue, a hue bar, and a column of two round buttons, the colour dropper (filled
 * with the current colour) and reset. Dragging in the square or the bar reports the colour while
 * it changes and once more when the finger is lifted.
 */
class ColorPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    /**
     * For a drag in the square or the bar the calls come in this order: onPickStart, then
     * onColorChanging on the press and on each move, then onColorSelected and onPickEnd on lift,
     * or only onPickEnd on cancel. onStrawRequested and onColorReset fire on a lift inside their
     * button, and setColor with notify calls onColorSelected alone.
     */
    interface OnColorChangedListener {
        fun onPickStart()
        fun onColorSelected(color: Int)
        fun onStrawRequested()
        fun onPickEnd()
        fun onColorChanging(color: Int)
        fun onColorReset()
    }

    /**
     * Hue is in degrees [0, 360), saturation and value are in [0, 1]. It starts as pure red and is
     * the only source both for drawing and for every colour reported.
     */
    private val hsv = floatArrayOf(0f, 1f, 1f)
    private var listener: OnColorChangedListener? = null

    private val svRect = RectF()
    private val hueRect = RectF()
    private val strawRect = RectF()
    private val resetRect = RectF()
    private val gap = ViewUtils.dpToPx(8).toFloat()
    private val hueWidth = ViewUtils.dpToPx(24).toFloat()
    private val markerRadius = ViewUtils.dpToPx(6).toFloat()

    private val svPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val huePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ViewUtils.dpToPx(2).toFloat()
        color = Color.WHITE
    }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ViewUtils.dpToPx(1).toFloat()
        color = Color.GRAY
    }
    /**
     * The hue the square's shader was last built for; -1 matches no real hue, so it forces a
     * rebuild.
     */
    private var shaderHue = -1f

    /** Which part the current gesture started on. */
    private var target = TARGET_NONE

    fun setOnColorChangedListener(listener: OnColorChangedListener?) {
        this.listener = listener
    }

    /** Shows color; with notify the listener is told it was selected. */
    fun setColor(color: Int, notify: Boolean) {
        // All three components are replaced, so the square's shader is rebuilt on the next draw if
        // the hue changed.
        Color.colorToHSV(color, hsv)
        invalidate()
        if (notify) listener?.onColorSelected(currentColor())
    }

    private fun currentColor(): Int = Color.HSVToColor(hsv)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (w - paddingRight).toFloat()
        val bottom = (h - paddingBottom).toFloat()
        // Buttons are 40dp squares unless two of them plus the gap don't fit the height: with 60dp
        // of content height and an 8dp gap, each becomes (60 - 8) / 2 = 26dp.
        val button = min(ViewUtils.dpToPx(40).toFloat(), (bottom - top - gap) / 2f)
        strawRect.set(right - button, top, right, top + button)
        resetRect.set(right - button, top + button + gap, right, top + 2 * button + gap)
        hueRect.set(strawRect.left - gap - hueWidth, top, strawRect.left - gap, bottom)
        // max keeps the square from getting a negative width when the view is too narrow; it is
        // then empty and onDraw draws nothing.
        svRect.set(left, top, max(left, hueRect.left - gap), bottom)
        // The gradient runs in view coordinates from the bar's top to its bottom, red through the
        // hues and back to red, which matches pick's mapping of the top to 0° and the bottom to
        // 360°.
        huePaint.shader = LinearGradient(0f, hueRect.top, 0f, hueRect.bottom,
            intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED),
            null, Shader.TileMode.CLAMP)
        // svRect changed, so the square's shader must be rebuilt even if the hue is the same.
        shaderHue = -1f
    }

    private fun updateSvShader() {
        if (shaderHue == hsv[0] || svRect.isEmpty) return
        shaderHue = hsv[0]
        val pureHue = Color.HSVToColor(floatArrayOf(hsv[0], 1f, 1f))
        // Left to right goes from white to the pure hue (saturation), top to bottom from white to
        // black (value); multiplying the two gives the colour at each point, for example black
        // along the whole bottom edge.
        val saturation = LinearGradient(svRect.left, 0f, svRect.right, 0f, Color.WHITE, pureHue, Shader.TileMode.CLAMP)
        val value = LinearGradient(0f, svRect.top, 0f, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP)
        svPaint.shader = ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (svRect.isEmpty) return
        updateSvShader()
        canvas.drawRect(svRect, svPaint)
        canvas.drawRect(hueRect, huePaint)

        // Markers: the saturation/brightness point and the hue line.
        val sx = svRect.left + hsv[1] * svRect.width()
        // Value 1 is at the top, so it is inverted; hsv (_, 0.5, 1) puts the marker at the middle
        // of the top edge.
        val sy = svRect.top + (1f - hsv[2]) * svRect.height()
        canvas.drawCircle(sx, sy, markerRadius, strokePaint)
        // A gray ring just outside the white one keeps the marker visible on light colours.
        canvas.drawCircle(sx, sy, markerRadius + strokePaint.strokeWidth, outlinePaint)
        // Hue 180 puts the line halfway down the bar.
        val hy = hueRect.top + hsv[0] / 360f * hueRect.height()
        canvas.drawLine(hueRect.left, hy, hueRect.right, hy, strokePaint)

        // The dropper button shows the current colour.
        fillPaint.color = currentColor()
        canvas.drawCircle(strawRect.centerX(), strawRect.centerY(), strawRect.width() / 2f, fillPaint)
        canvas.drawCircle(strawRect.centerX(), strawRect.centerY(), strawRect.width() / 2f, outlinePaint)
        // The reset button: a ring with a gap, the sign of going back.
        val r = resetRect.width() / 2f
        canvas.drawCircle(resetRect.centerX(), resetRect.centerY(), r, outlinePaint)
        val inner = RectF(resetRect.centerX() - r / 2, resetRect.centerY() - r / 2, resetRect.centerX() + r / 2, resetRect.centerY() + r / 2)
        // Angles run clockwise from the right, so sweeping 300° from 300° leaves a 60° gap at the
        // top of the ring.
        canvas.drawArc(inner, 300f, 300f, false, outlinePaint)
    }

    private fun pick(x: Float, y: Float) {
        when (target) {
            TARGET_SV -> {
                // Clamped so a drag that leaves the square pins at the edge instead of running out
                // of range.
                hsv[1] = ((x - svRect.left) / svRect.width()).coerceIn(0f, 1f)
                hsv[2] = 1f - ((y - svRect.top) / svRect.height()).coerceIn(0f, 1f)
            }
            TARGET_HUE -> {
                // The top maps to 0° and the bottom to 360°, capped just below 360 so the hue
                // stays under a full turn; a touch a quarter of the way down gives hue 90.
                hsv[0] = (((y - hueRect.top) / hueRect.height()) * 360f).coerceIn(0f, 359.99f)
            }
        }
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                target = when {
                    // The areas are tested in this order; the layout in onSizeChanged keeps them
                    // from overlapping, so at most one matches.
                    svRect.contains(x, y) -> TARGET_SV
                    hueRect.contains(x, y) -> TARGET_HUE
                    strawRect.contains(x, y) -> TARGET_STRAW
                    resetRect.contains(x, y) -> TARGET_RESET
                    else -> TARGET_NONE
                }
                // Returning false declines the whole gesture, so later events of it go elsewhere.
                if (target == TARGET_NONE) return false
                if (target == TARGET_SV || target == TARGET_HUE) {
                    // Keeps a scrolling parent from taking over the drag.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    listener?.onPickStart()
                    pick(x, y)
                    listener?.onColorChanging(currentColor())
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (target == TARGET_SV || target == TARGET_HUE) {
                    pick(x, y)
                    listener?.onColorChanging(currentColor())
                }
            }
            MotionEvent.ACTION_UP -> {
                when (target) {
                    TARGET_SV, TARGET_HUE -> {
                        pick(x, y)
                        listener?.onColorSelected(currentColor())
                        listener?.onPickEnd()
                    }
                    // The buttons act like clicks: they fire only if the finger is lifted while
                    // still inside them.
                    TARGET_STRAW -> if (strawRect.contains(x, y)) listener?.onStrawRequested()
                    TARGET_RESET -> if (resetRect.contains(x, y)) listener?.onColorReset()
                }
                target = TARGET_NONE
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled drag keeps the colour it reached but sends no onColorSelected.
                if (target == TARGET_SV || target == TARGET_HUE) listener?.onPickEnd()
                target = TARGET_NONE
            }
        }
        return true
    }

    companion object {
        private const val TARGET_NONE = 0
        private const val TARGET_SV = 1
        private const val TARGET_HUE = 2
        private const val TARGET_STRAW = 3
        private const val TARGET_RESET = 4
    }
}
