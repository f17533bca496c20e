/*
 * Shrinks a TextView's text so it fits the view's width and line limit, searching between a
 * maximum and a minimum pixel size. create reads a minimum size, a precision and an enabled flag
 * from attributes. setEnabled then hooks a text watcher and a layout-change listener, and both
 * call performAutoFit on every edit or bounds change. performAutoFit passes the current settings
 * to the static applyFit, which measures the transformed text with a copied TextPaint; when the
 * text overflows, applyFit bisects for a size through findMaxTextSize and raises the result to
 * minTextSize if needed. Setters refit only when their value changes and return the helper for
 * chaining, and listeners hear only about real size changes.
 */
package com.evrarel.jalnonor.widget

import android.content.res.Resources
import android.os.Build
import android.text.Editable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.SingleLineTransformationMethod
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import app.attr.StyleableIds

@Suppress("unused")
class AutoFitTextHelper private constructor(private val textView: TextView) {
    /**
     * Starts as the view's pixel size at construction; the fit never goes above it unless
     * minTextSize is larger.
     */
    var maxTextSize: Float = textView.textSize
        private set
    /**
     * DEFAULT_MIN_TEXT_SIZE in sp turned into pixels, e.g. 5 × scaledDensity 2.0 = 10 px.
     */
    var minTextSize: Float = DEFAULT_MIN_TEXT_SIZE * textView.context.resources.displayMetrics.scaledDensity
        private set
    /**
     * The search stops once the remaining size interval is narrower than this many pixels.
     */
    var precision: Float = DEFAULT_PRECISION
        private set

    /**
     * Size restored when fitting is disabled; it changes only through setRawTextSize.
     */
    private var originalTextSize: Float = textView.textSize
    /**
     * Scratch paint reused for every measurement; applyFit copies the view's paint into it first.
     */
    private val textPaint = TextPaint()
    /**
     * 1 for single-line views, otherwise the view's maxLines; it is read once here and later
     * changed only by setMaxLines.
     */
    private var maxLines = getMaxLinesOf(textView)
    private var enabled = false
    /**
     * True only while applyFit runs; setRawTextSize ignores calls in that window, so sizes set by
     * the fit are not recorded as the original size.
     */
    private var isUpdating = false
    private val textWatcher = AutoFitTextWatcher()
    private val layoutChangeListener = AutoFitLayoutListener()
    /**
     * Created on the first addListener call; null means there is nobody to notify.
     */
    private var listeners: ArrayList<AutoFitListener>? = null

    /**
     * Fits whether or not the helper is enabled, and notifies listeners only when the pixel size
     * actually differs afterwards, e.g. from 40 to 32.5.
     */
    private fun performAutoFit() {
        val oldTextSize = textView.textSize
        isUpdating = true
        applyFit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision)
        isUpdating = false
        val newTextSize = textView.textSize
        if (newTextSize != oldTextSize) {
            notifyListeners(newTextSize, oldTextSize)
        }
    }

    private fun notifyListeners(
        newTextSize: Float,
        oldTextSize: Float
    ) {
        val listeners = listeners ?: return
        for (listener in listeners) {
            listener.onTextSizeChanged(newTextSize, oldTextSize)
        }
    }

    /**
     * Pixel-based overload behind the public unit-based setMaxTextSize; it refits only when the
     * value changes.
     */
    private fun setMaxTextSize(maxTextSize: Float) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize
            performAutoFit()
        }
    }

    private fun setMinTextSize(minTextSize: Float) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize
            performAutoFit()
        }
    }

    /**
     * Only records the value; it neither refits nor touches the view.
     */
    private fun setOriginalTextSize(originalTextSize: Float) {
        if (this.originalTextSize != originalTextSize) {
            this.originalTextSize = originalTextSize
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice for each change.
     */
    fun addListener(listener: AutoFitListener): AutoFitTextHelper {
        if (listeners == null) {
            listeners = arrayListOf()
        }
        listeners?.add(listener)
        return this
    }

    /**
     * Enabling hooks both listeners and fits at once. Disabling unhooks them and puts
     * originalTextSize back in pixels. Passing the current state does nothing.
     */
    fun setEnabled(enabled: Boolean): AutoFitTextHelper {
        if (this.enabled != enabled) {
            this.enabled = enabled
            if (enabled) {
                textView.addTextChangedListener(textWatcher)
                textView.addOnLayoutChangeListener(layoutChangeListener)
                performAutoFit()
            } else {
                textView.removeTextChangedListener(textWatcher)
                textView.removeOnLayoutChangeListener(layoutChangeListener)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize)
            }
        }
        return this
    }

    /**
     * Values of 0 or less, or Integer.MAX_VALUE, are stored but make applyFit skip fitting.
     */
    fun setMaxLines(maxLines: Int): AutoFitTextHelper {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines
            performAutoFit()
        }
        return this
    }

    fun setMaxTextSizeInSp(maxTextSize: Float): AutoFitTextHelper {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize)
    }

    /**
     * Converts with the view's display metrics, e.g. COMPLEX_UNIT_SP 20 at scaledDensity 2.0 gives
     * 40 px; system resources are the fallback when there is no context.
     */
    fun setMaxTextSize(unit: Int, size: Float): AutoFitTextHelper {
        val c = textView.context
        val r = c?.resources ?: Resources.getSystem()
        setMaxTextSize(TypedValue.applyDimension(unit, size, r.displayMetrics))
        return this
    }

    fun setMinTextSize(unit: Int, size: Float): AutoFitTextHelper {
        val c = textView.context
        val r = c?.resources ?: Resources.getSystem()
        setMinTextSize(TypedValue.applyDimension(unit, size, r.displayMetrics))
        return this
    }

    fun setPrecision(precision: Float): AutoFitTextHelper {
        if (this.precision != precision) {
            this.precision = precision
            performAutoFit()
        }
        return this
    }

    /**
     * Converts and stores the size to restore on disable, without refitting; it does nothing while
     * a fit is running.
     */
    fun setRawTextSize(unit: Int, size: Float) {
        if (isUpdating) return

        val c = textView.context
        val r = c?.resources ?: Resources.getSystem()
        setOriginalTextSize(TypedValue.applyDimension(unit, size, r.displayMetrics))
    }

    /**
     * Only onTextChanged acts, so every edit triggers a full refit.
     */
    private inner class AutoFitTextWatcher: TextWatcher {
        override fun afterTextChanged(editable: Editable) {
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            performAutoFit()
        }

    }

    /**
     * Refits after any bounds change, since the width limit comes from the laid-out width.
     */
    private inner class AutoFitLayoutListener : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            performAutoFit()
        }
    }

    /**
     * Receives both sizes in pixels after a fit has changed the size.
     */
    interface AutoFitListener {
        fun onTextSizeChanged(newTextSize: Float, oldTextSize: Float)
    }

    companion object {
        private const val TAG = "AutoFitTextHelper"
        private const val DEFAULT_MIN_TEXT_SIZE = 5
        private const val DEFAULT_PRECISION = 0.5f

        /**
         * Without attributes the helper is enabled with the defaults. The index 0 default is the
         * current minimum truncated to whole pixels, e.g. 10.5 px becomes 10. setMinTextSize and
         * setPrecision each refit at once if their value changed, which happens before setEnabled
         * runs.
         */
        fun create(view: TextView, set: AttributeSet?, defStyle: Int): AutoFitTextHelper {
            val helper = AutoFitTextHelper(view)
            var autoSizeEnabled = true
            if (set != null) {
                val context = view.context
                val minSize = helper.minTextSize.toInt()
                val precision = helper.precision
                val attrs = context.obtainStyledAttributes(set, StyleableIds.AutoFitText, defStyle, 0)
                // attribute indices: 0 min text size, 1 precision, 2 enabled
                autoSizeEnabled = attrs.getBoolean(2, true)
                val minTextSize = attrs.getDimensionPixelSize(0, minSize)
                val precisionValue = attrs.getFloat(1, precision)
                attrs.recycle()

                helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize.toFloat())
                    .setPrecision(precisionValue)
            }
            helper.setEnabled(autoSizeEnabled)
            return helper
        }

        /**
         * Recursive bisection of [low, high] in pixels. Each call tries mid and moves to the lower
         * half when the text needs more lines than maxLines or its widest line exceeds
         * targetWidth, and to the upper half when it needs fewer lines or is narrower. It returns
         * mid on an exact width match, otherwise low once the interval is narrower than precision;
         * e.g. from 0..40 the interval is 0.3125 after seven halvings. It leaves paint sized to
         * the last mid tried.
         */
        private fun findMaxTextSize(
            text: CharSequence, paint: TextPaint,
            targetWidth: Float, maxLines: Int,
            low: Float, high: Float, precision: Float,
            displayMetrics: DisplayMetrics
        ): Float {
            val mid = (low + high) / 2f
            // COMPLEX_UNIT_PX returns mid unchanged.
            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics
            )
            var layout: StaticLayout? = null
            // Single-line text gets no layout and counts as one line; its width is measured
            // directly further down.
            if (maxLines != 1) {
                // The Builder is used on API 26 and up and the deprecated constructor below that.
                // Both use spacing multiplier 1, extra 0 and font padding, so line breaks match
                // countLines.
                layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    StaticLayout.Builder.obtain(text, 0, text.length, paint, targetWidth.toInt())
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(0f, 1f)
                        .setIncludePad(true)
                        .build()
                } else {
                    @Suppress("DEPRECATION")
                    StaticLayout(
                        text, paint,
                        targetWidth.toInt(),
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true
                    )
                }
            }
            val lineCount = layout?.lineCount ?: 1
            if (lineCount > maxLines) {
                // Even with the interval this narrow the size is still too big, so the lower bound
                // is taken.
                if (high - low < precision) {
                    return low
                }
                return findMaxTextSize(
                    text, paint, targetWidth, maxLines, low, mid,
                    precision, displayMetrics
                )
            } else if (lineCount < maxLines) {
                return findMaxTextSize(
                    text, paint, targetWidth, maxLines, mid, high,
                    precision, displayMetrics
                )
            }
            // The line count equals maxLines here, so the widest line decides the direction.
            val maxLineWidth: Float
            if (maxLines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length)
            } else {
                var width = 0f
                for (i in 0 until lineCount) {
                    if (layout!!.getLineWidth(i) > width) {
                        width = layout.getLineWidth(i)
                    }
                }
                maxLineWidth = width
            }
            if (high - low < precision) {
                return low
            } else if (maxLineWidth > targetWidth) {
                return findMaxTextSize(
                    text, paint, targetWidth, maxLines, low, mid,
                    precision, displayMetrics
                )
            } else if (maxLineWidth < targetWidth) {
                return findMaxTextSize(
                    text, paint, targetWidth, maxLines, mid, high,
                    precision, displayMetrics
                )
            }
            return mid
        }

        /**
         * Returns the line count of text wrapped at width with the size in pixels; it also resizes
         * the shared paint.
         */
        private fun countLines(
            text: CharSequence, paint: TextPaint,
            size: Float, width: Float,
            displayMetrics: DisplayMetrics
        ): Int {
            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, size, displayMetrics
            )
            val layout = StaticLayout(
                text, paint, width.toInt(), Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, true
            )
            return layout.lineCount
        }

        /**
         * SingleLineTransformationMethod means one line, whatever maxLines says.
         */
        private fun getMaxLinesOf(view: TextView): Int {
            val method = view.transformationMethod
            if (method != null && method is SingleLineTransformationMethod) {
                return 1
            }
            return view.maxLines
        }

        /**
         * Fits in three cases. A single line wider than the space, or more lines at maxTextSize
         * than allowed, is searched from 0 to maxTextSize; otherwise maxTextSize is used as is. A
         * result below minTextSize is raised to it, so with a minimum of 10 a search result of 7.5
         * gives 10.
         */
        private fun applyFit(
            view: TextView, paint: TextPaint,
            minTextSize: Float, maxTextSize: Float,
            maxLines: Int, precision: Float
        ) {
            // Values of 0 or less, or Integer.MAX_VALUE, leave the size untouched.
            if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) return

            // Usable width, e.g. 300 wide with 16 px padding on each side gives 268.
            val widthLimit = (view.width
                    - view.paddingLeft
                    - view.paddingRight)
            // Not laid out yet, or the padding fills the view, so there is no width to fit into.
            if (widthLimit <= 0) return

            val text = view.text
            val tm = view.transformationMethod
            // Measures the text as displayed after the transformation method, so line breaks match
            // what is drawn.
            val transformText = tm?.getTransformation(text, view) ?: text
            val c = view.context
            val r = c?.resources ?: Resources.getSystem()
            val displayMetrics = r.displayMetrics

            // Copies the typeface and other paint settings from the view, so measurements match
            // its rendering.
            paint.set(view.paint)
            paint.textSize = maxTextSize
            var status: Float
            if (maxLines == 1 && paint.measureText(transformText, 0, transformText.length) > widthLimit) {
                status = findMaxTextSize(
                    transformText, paint, widthLimit.toFloat(), maxLines, 0f,
                    maxTextSize, precision, displayMetrics
                )
            } else if (countLines(
                    transformText,
                    paint, maxTextSize, widthLimit.toFloat(),
                    displayMetrics
                ) > maxLines
            ) {
                status = findMaxTextSize(
                    transformText, paint, widthLimit.toFloat(), maxLines, 0f,
                    maxTextSize, precision, displayMetrics
                )
            } else {
                status = maxTextSize
            }
            if (status < minTextSize) {
                status = minTextSize
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, status)
        }
    }

}
