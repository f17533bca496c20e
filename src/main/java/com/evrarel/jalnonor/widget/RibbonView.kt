package com.evrarel.jalnonor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.evrarel.jalnonor.R

/**
 * A ribbon band across the view (the drawing panel's tool strip header): a filled strip whose two
 * ends are cut into a V notch as deep as half the height.
 */
class RibbonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = context.resources.getColor(R.color.widget_ribbon, context.theme)
    }
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val l = paddingLeft.toFloat()
        val t = paddingTop.toFloat()
        val r = (width - paddingRight).toFloat()
        val b = (height - paddingBottom).toFloat()
        if (r <= l || b <= t) return
        val notch = (b - t) / 2f
        path.reset()
        path.moveTo(l, t)
        path.lineTo(r, t)
        path.lineTo(r - notch, t + notch)
        path.lineTo(r, b)
        path.lineTo(l, b)
        path.lineTo(l + notch, t + notch)
        path.close()
        canvas.drawPath(path, paint)
    }
}
