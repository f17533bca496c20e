/*
 * Draws a list of FireParticle objects on each frame with one shared anti-aliased fill Paint,
 * removing each particle that reports isDead after it is drawn. While particles remain, onDraw
 * requests another animation frame.
 */
package com.evrarel.jalnonor.widget.firework

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.view.ViewCompat

class FireView : View {

    private lateinit var paint : Paint
    private lateinit var particles : MutableList<FireParticle>

    constructor(context: Context) : super(context){
        init()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * All three constructors call this, so the lateinit fields are set before onDraw reads them.
     */
    private fun init() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        particles = ArrayList()
    }

    override fun onDraw(canvas: Canvas) {
        // Returning here skips the next frame request, so redrawing stops once every particle is
        // gone.
        if (particles.isEmpty()) return

        var now = System.currentTimeMillis()
        var i = particles.size
        // Walk backwards so dead particles can be removed while iterating
        while (--i >= 0) {
            particles[i].draw(canvas, paint)
            if (particles[i].isDead) particles.removeAt(i)
        }

        ViewCompat.postInvalidateOnAnimation(this)
    }

}
