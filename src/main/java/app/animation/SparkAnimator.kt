/*
 * Draws a short burst of five points that fly outward from a rectangle's edges while fading and
 * turning. The animator runs a float from 0 to 1 over 500 ms. start() and each update invalidate
 * the host view, with updates throttled to one redraw per 16 ms. The view's drawing code must call
 * draw(canvas), which moves every Spark to the current value and paints it. When the animation
 * ends, the finish listener runs the callback and invalidates once more.
 */
package app.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import java.util.Random
import callback.ValueCallback

class SparkAnimator(val view: View, color: Int, rect: RectF) : ValueAnimator() {
    class Spark(private val color: Int, private val parentRect: RectF) {
        companion object {
            private val random = Random()
        }

        var alpha = 255
            private set

        var strokeWidth = 0f
            private set

        var x = 0f
            private set

        var y = 0f
            private set

        var rotation = 0f
            private set

        private var originX = 0f
        private var originY = 0f

        private var centerX = 0f
        private var centerY = 0f

        private var startsOnHorizontalEdge = false
        private var clockwise = false
        private var rotationSpeed = 1f

        init {
            strokeWidth = (parentRect.right - parentRect.left) / 4f
            centerX = parentRect.left + (parentRect.right - parentRect.left) / 2f
            centerY = parentRect.top + (parentRect.bottom - parentRect.top) / 2f

            // A coin flip picks top/bottom or left/right, a second flip picks the side, and a
            // random fraction places the spark along that edge.
            startsOnHorizontalEdge = random.nextBoolean()

            if (startsOnHorizontalEdge) {
                y = if (random.nextBoolean()) parentRect.top else parentRect.bottom
                x = parentRect.left + (parentRect.right - parentRect.left) * random.nextFloat()
            } else {
                x = if (random.nextBoolean()) parentRect.left else parentRect.right
                y = parentRect.top + (parentRect.bottom - parentRect.top) * random.nextFloat()
            }

            originX = x
            originY = y

            clockwise = random.nextBoolean()
            rotationSpeed = random.nextFloat()
        }

        /**
         * Position comes from the fixed origin each time and does not build up from earlier calls.
         * At progress 1 the spark is twice as far from the center, so origin (40, 10) around
         * center (20, 20) ends at (60, 0).
         */
        fun update(progress: Float) {
            x = originX + (originX - centerX) * progress
            y = originY + (originY - centerY) * progress

            // Alpha falls linearly, so progress 0.5 gives 255 - 127 = 128. Rotation reaches 90
            // degrees times a speed in [0, 1), and direction sets its sign.
            alpha = 255 - (255 * progress).toInt()
            rotation = 90 * progress * rotationSpeed * if (clockwise) 1f else -1f

        }
    }

    private val paint = Paint()
    private val sparks = Array(5) { Spark(color, rect) }

    init {
        setFloatValues(0f, 1f)
        duration = 500
        paint.color = color
        addUpdateListener {
            invalidateThrottled(this, it)
        }
    }

    fun draw(canvas: Canvas) {
        // Draws nothing once the animator has ended, so the redraw after the end shows no sparks.
        if (!isStarted) {
            return
        }
        sparks.forEach { spark ->
            canvas.save()
            spark.update(animatedValue as Float)
            canvas.rotate(spark.rotation, spark.x, spark.y)
            paint.alpha = spark.alpha
            paint.strokeWidth = spark.strokeWidth
            canvas.drawPoint(spark.x, spark.y, paint)
            canvas.restore()
        }
    }

    fun addFinishListener(finishListener: ValueCallback<Animator>) {
        addListener(FinishListener(finishListener, this))
    }

    override fun start() {
        super.start()
        view.invalidate()
    }

    private class FinishListener(private val finishListener: ValueCallback<Animator>, private val sparkAnimator: SparkAnimator) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            finishListener(animation)
            sparkAnimator.view.invalidate()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }


    companion object {
        /**
         * Every SparkAnimator shares this value, so the 16 ms throttle applies across all
         * instances together.
         */
        private var lastInvalidateTime = 0L
        /**
         * Invalidate the view, and skip if animation invalidation requested too often.
         */
        private fun invalidateThrottled(sparkAnimator: SparkAnimator, animator: ValueAnimator) {
            val now = System.currentTimeMillis()
            if (now - lastInvalidateTime > 16) {
                sparkAnimator.view.invalidate()
                lastInvalidateTime = now
            }
        }
    }


}
