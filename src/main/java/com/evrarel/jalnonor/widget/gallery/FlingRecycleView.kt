/*
 * A RecyclerView that ignores fling gestures until setFlingAble(true) is called; flingAble starts
 * false, and fling then returns false without starting any scroll.
 */
package com.evrarel.jalnonor.widget.gallery

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class FlingRecycleView constructor(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private var flingAble: Boolean = false

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        return if (flingAble) {
            super.fling(velocityX, velocityY)
        } else {
            false
        }
    }

    fun setFlingAble(flingAble: Boolean) {
        this.flingAble = flingAble
    }

}
