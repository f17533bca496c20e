package com.evrarel.jalnonor.widget.firework

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.cos
import kotlin.math.sin

/**
 * One spark of a firework drawn by FireView: it starts at (x, y), flies out at the given angle and
 * speed (px per frame), falls under gravity and fades out; each draw advances it one frame.
 */
class FireParticle(
    private var x: Float,
    private var y: Float,
    private val color: Int,
    angle: Double,
    speed: Float,
    private val radius: Float = 6f,
    private val gravity: Float = 0.35f,
    private val fadePerFrame: Int = 6
) {
    private var vx = (cos(angle) * speed).toFloat()
    private var vy = (sin(angle) * speed).toFloat()
    private var alpha = 255

    /** True once the spark has faded out; FireView then drops it. */
    val isDead: Boolean
        get() = alpha <= 0

    fun draw(canvas: Canvas, paint: Paint) {
        x += vx
        y += vy
        vy += gravity
        vx *= 0.98f
        alpha -= fadePerFrame
        if (isDead) return
        paint.color = color
        paint.alpha = alpha
        canvas.drawCircle(x, y, radius, paint)
    }
}
