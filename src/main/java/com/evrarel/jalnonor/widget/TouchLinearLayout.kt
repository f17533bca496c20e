/*
 * LinearLayout that can block all touches to its children. It also reports every ACTION_DOWN it
 * sees to an optional click listener before the children handle it.
 */
package com.evrarel.jalnonor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

open class TouchLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var touchBlocked = false
    private var touchListener: View.OnClickListener? = null

    public override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While blocked, every event is intercepted, so children receive none and the layout's own
        // onTouchEvent gets them.
        if (touchBlocked) return true

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                touchListener?.onClick(this)
                // Returning false lets the down event continue to the child under the finger.
                return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun setOnTouch(isTouch: Boolean) {
        this.touchBlocked = isTouch
    }

    fun setTouchOnClickListener(onClick: View.OnClickListener) {
        touchListener = onClick
    }
}
