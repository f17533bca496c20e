/*
 * Models one falling confetti glyph inside a width by height area, drawn as text. Each
 * drawParticle call first moves it, then draws the given string in its fixed colour and size,
 * rotated by an angle that grows every frame. Movement is a sideways sine sway whose angle drifts
 * randomly, plus a constant fall speed; once the glyph leaves the bottom or either side, reset
 * moves it above the top with a new x, fall speed and swing. Colour and size are picked once at
 * construction, and a width or height of zero or less falls back to 1080 or 1920 for the random
 * start.
 */
package app.ui

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint

import androidx.core.content.ContextCompat

import util.ViewUtils

import java.util.Random

import kotlin.math.sin

class ConfettiParticle(private val context: Context, private val width: Int, private val height: Int) {

    companion object {

        /**
         * Bound applied to swingAngle in randomizeSwing; the per-frame drift in updateSway is not
         * clamped.
         */
        private const val HALF_PI = 1.5707964f

        private val initialRadiusPx = ViewUtils.dpToPx(15)

        private val swayAmplitude = ViewUtils.dpToPx(3)

        private val minSize = ViewUtils.dpToPx(1).toFloat()
        private val maxSize = ViewUtils.dpToPx(3).toFloat()

        private val maxSpeed = ViewUtils.dpToPx(15)
        private val minSpeed = ViewUtils.dpToPx(8)

        private val minRotationSpeed = -ViewUtils.dpToPx(5).toFloat()
        private val maxRotationSpeed = ViewUtils.dpToPx(5).toFloat()
    }

    private val random = Random()

    private val color: Int
    private var posX: Float
    private var posY: Float
    private var size = 0f
    private var startX: Int
    private var startY: Int
    private var fallSpeed = 0f
    private var swingAngle = 0f
    private var maxSwing = 0
    private var rotation = 0f
    private var rotationSpeed: Float
    private var startValue = initialRadiusPx

    /**
     * One of these colour resources is chosen at random per particle in init.
     */
    private val colorResIds = intArrayOf(
        2131099901,
        2131099902,
        2131099903,
        2131099904,
        2131099905,
        2131099906,
        2131099907
    )

    init {
        startX = random.nextInt(if (width > 0) width else 1080)
        // With a positive height the start lies up to one height above the top edge (height 1000
        // gives -1000..-1), so particles enter at staggered times.
        startY = random.nextInt(if (height > 0) height else 1920) - height
        posX = startX.toFloat()
        posY = startY.toFloat()

        color = ContextCompat.getColor(context, colorResIds[random.nextInt(colorResIds.size)])

        rotationSpeed =
            random.nextFloat() * (maxRotationSpeed - minRotationSpeed) + minRotationSpeed
        randomizeSize()
        randomizeFallSpeed()
        randomizeSwing()
    }

    /**
     * The exit test runs after moving: below the bottom edge, or past either side by more than the
     * glyph size.
     */
    private fun updatePosition() {
        updateSway()
        fall()

        if ((posY > height
                    || posX < -size
                    || posX > width + size)
        ) {
            reset()
        }
    }

    private fun updateSway() {
        posX += swayAmplitude * sin(swingAngle)
        // A random walk: each frame the angle moves by at most 0.0025 in either direction.
        swingAngle += (if (random.nextBoolean()) -1 else 1) * Math.random().toFloat() * 0.0025f
    }


    private fun fall() {
        posY += fallSpeed
    }

    private fun randomizeSize() {
        size = minSize + random.nextFloat() * (maxSize - minSize)
    }


    private fun randomizeFallSpeed() {
        fallSpeed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed)
    }

    private fun randomizeSwing() {
        // A random value in either direction scaled by maxSwing / 50, then clamped to plus or
        // minus HALF_PI.
        swingAngle =
            (if (random.nextBoolean()) -1 else 1) * Math.random().toFloat() * maxSwing / 50.0f
        if (swingAngle > HALF_PI) {
            swingAngle = HALF_PI
        }
        if (swingAngle < -HALF_PI) {
            swingAngle = -HALF_PI
        }
    }

    private fun reset() {
        // Restarts just above the top edge at a new horizontal position, keeping size and colour.
        posY = -size
        posX = random.nextInt(if (width > 0) width else 1080).toFloat()
        randomizeFallSpeed()
        randomizeSwing()
    }

    fun drawParticle(canvas: Canvas, paint: TextPaint, str: String) {
        updatePosition()
        paint.color = color
        paint.textSize = size
        rotation += rotationSpeed
        // Position and rotation keep advancing while the particle is above the top edge; only the
        // drawing is skipped until it comes into view.
        if (posY < 0) {
            return
        }
        // save and restore confine the rotation about the glyph's own point to this one glyph.
        canvas.save()
        canvas.rotate(rotation, posX, posY)
        canvas.drawText(str, posX, posY, paint)
        canvas.restore()
    }
}
