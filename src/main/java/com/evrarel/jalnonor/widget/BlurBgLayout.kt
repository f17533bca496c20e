package com.evrarel.jalnonor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.evrarel.jalnonor.R
import kotlin.math.max
import kotlin.math.min

/**
 * A FrameLayout that shows a blurred picture of what lies behind it in the window under its
 * background. The picture is taken (at 1/8 size, box-blurred three times) before the first draw
 * after the layout is attached, laid out again or shown again.
 */
class BlurBgLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val tintPaint = Paint().apply { color = context.resources.getColor(R.color.widget_blur_tint, context.theme) }
    private val dst = Rect()
    private val outline = Outline()
    private val outlineRect = Rect()
    private val clipPath = Path()
    private var blurred: Bitmap? = null
    private var capturing = false
    private var captureNeeded = true

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (captureNeeded && width > 0 && height > 0 && isShown) {
            captureNeeded = false
            captureBackdrop()
            invalidate()
        }
        true
    }

    init {
        setWillNotDraw(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        captureNeeded = true
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        blurred?.recycle()
        blurred = null
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        captureNeeded = true
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) captureNeeded = true
    }

    /**
     * The blurred picture goes under the background (which then tints it, or a light tint when
     * there is none), clipped to the background's rounded outline. While the window is drawn into
     * the picture this layout leaves itself out.
     */
    override fun draw(canvas: Canvas) {
        if (capturing) return
        val bitmap = blurred
        if (bitmap != null && !bitmap.isRecycled) {
            dst.set(0, 0, width, height)
            canvas.save()
            val bg = background
            if (bg != null) {
                outline.setEmpty()
                bg.getOutline(outline)
                if (outline.getRect(outlineRect)) {
                    clipPath.reset()
                    val r = outline.radius
                    clipPath.addRoundRect(RectF(outlineRect), r, r, Path.Direction.CW)
                    canvas.clipPath(clipPath)
                }
            }
            canvas.drawBitmap(bitmap, null, dst, paint)
            if (bg == null) canvas.drawRect(dst, tintPaint)
            canvas.restore()
        }
        super.draw(canvas)
    }

    private fun captureBackdrop() {
        val root = rootView ?: return
        val w = max(1, width / DOWNSAMPLE)
        val h = max(1, height / DOWNSAMPLE)
        var bitmap = blurred
        if (bitmap == null || bitmap.isRecycled || bitmap.width != w || bitmap.height != h) {
            bitmap?.recycle()
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        }
        bitmap.eraseColor(0)
        val own = IntArray(2)
        val rootLocation = IntArray(2)
        getLocationInWindow(own)
        root.getLocationInWindow(rootLocation)
        val canvas = Canvas(bitmap)
        canvas.scale(w.toFloat() / width, h.toFloat() / height)
        canvas.translate((rootLocation[0] - own[0]).toFloat(), (rootLocation[1] - own[1]).toFloat())
        capturing = true
        try {
            root.draw(canvas)
        } finally {
            capturing = false
        }
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        repeat(3) {
            boxBlur(pixels, w, h, RADIUS, true)
            boxBlur(pixels, w, h, RADIUS, false)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        blurred = bitmap
    }

    companion object {
        private const val DOWNSAMPLE = 8
        private const val RADIUS = 2

        /** One pass of a running-sum box blur of the given radius along rows or columns. */
        private fun boxBlur(pixels: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
            val lines = if (horizontal) h else w
            val length = if (horizontal) w else h
            val line = IntArray(length)
            for (l in 0 until lines) {
                for (i in 0 until length) line[i] = pixels[if (horizontal) l * w + i else i * w + l]
                var a = 0; var r = 0; var g = 0; var b = 0
                for (k in -radius..radius) {
                    val c = line[min(length - 1, max(0, k))]
                    a += c ushr 24; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
                }
                val n = 2 * radius + 1
                for (i in 0 until length) {
                    pixels[if (horizontal) l * w + i else i * w + l] =
                        ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
                    val out = line[max(0, i - radius)]
                    val inc = line[min(length - 1, i + radius + 1)]
                    a += (inc ushr 24) - (out ushr 24)
                    r += ((inc shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                    g += ((inc shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                    b += (inc and 0xFF) - (out and 0xFF)
                }
            }
        }
    }
}
