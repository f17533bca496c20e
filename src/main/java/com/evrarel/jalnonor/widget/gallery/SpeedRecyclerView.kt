/*
 * A RecyclerView that caps each fling velocity component at MAX_VELOCITY pixels per second in
 * either direction before passing it to the normal fling.
 */
package com.evrarel.jalnonor.widget.gallery

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class SpeedRecyclerView constructor(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Keeps the sign: 5000 becomes 3000, -5000 becomes -3000, and zero passes through unchanged.
     */
    private fun clampVelocity(velocity: Int): Int {
        return if (velocity > 0) {
            Math.min(velocity, MAX_VELOCITY)
        } else {
            Math.max(velocity, -MAX_VELOCITY)
        }
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        return super.fling(this.clampVelocity(velocityX), this.clampVelocity(velocityY))
    }

    companion object {
        private val MAX_VELOCITY = 3000
        private val SCALE_FACTOR = 0.5f
    }

}
