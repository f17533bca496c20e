/*
 * Overlays one movable circular color sampler, the straw, on the FrameLayout's children and reads
 * colors from a CreateBoardView or DrawingBoardView beneath it. addDefaultStraw and addStraw place
 * the straw once the view has a size. A down that misses the straw jumps it to the finger in
 * onInterceptTouchEvent, while a down on it is claimed and dragged in onTouchEvent by replaying
 * savedMatrix plus the finger offset. Each move resamples the color into hitIndex, rebuilds the
 * oval drawable filled with it and calls OnStrawOperationListener; on up the last color is
 * reported as a click and the straw is cleared. touchDownX/Y, savedMatrix and hitIndex carry state
 * between these steps.
 */
package com.evrarel.jalnonor.widget.staw

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewCompat

import straw.DrawableStraw
import straw.Straw

import util.ViewUtils

import com.evrarel.jalnonor.drawboard.CreateBoardView
import com.evrarel.jalnonor.drawboard.DrawingBoardView

import java.util.Arrays

import kotlin.math.abs

open class StrawView: FrameLayout {
    private val bounds = RectF()
    /**
     * Rebuilt by centerStraw on each size change.
     */
    private val fitMatrix = Matrix()
    /**
     * Straw matrix saved at ACTION_DOWN; each drag step starts again from it.
     */
    private val savedMatrix = Matrix()
    /**
     * Reused for every drag step to avoid allocating.
     */
    private val dragMatrix = Matrix()
    /**
     * Four x,y pairs from straw.getBoundPoints before mapping.
     */
    private val cornerPoints = FloatArray(8)
    /**
     * Scratch two-float buffers passed to the straw's mapping and hit-test calls, shared by all
     * touch handlers.
     */
    private val pointBuffer = FloatArray(2)
    private val tempPoint = PointF()
    private val tempPoints = FloatArray(2)
    private var pointA = PointF()
    private var pointB = PointF()

    /**
     * System touch slop in pixels; an up closer than this to the down counts as a tap.
     */
    private var touchSlop: Int = 0
    private var touchDownX = 0f
    private var touchDownY = 0f

    private var createBoardView: CreateBoardView? = null
    private var drawingBoardView: DrawingBoardView? = null
    private var touchState = STATE_IDLE
    /**
     * Null when no straw is shown; clearStraw calls release on it before dropping it.
     */
    var currentStraw: Straw? = null
    /**
     * Last sampled board color, or -1 when nothing was sampled or the color was 0; it is passed to
     * the listener and used as the straw's fill.
     */
    private var hitIndex = -1

    /**
     * Controls whether touch events are processed or not. If this value is true, touch events are left to the default handling.
     */
    private var touchLocked: Boolean = false
    private var keepInBounds: Boolean = false

    var onStrawOperationListener: OnStrawOperationListener? = null

    private var lastUpTime = 0L
    var minClickDelayTime = 200
        private set
    /**
     * Set on each intercepted down, true when that down landed on the straw; a tap reports a click
     * only then.
     */
    private var wasStrawTouched = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    fun setCreateBoardView(createBoardView: CreateBoardView) {
        this.createBoardView = createBoardView
    }

    fun setDrawingBoardView(drawingBoardView: DrawingBoardView) {
        this.drawingBoardView = drawingBoardView
    }

    /**
     * Samples the center of the area above bottomMar, e.g. 1080x1920 with bottomMar 200 samples
     * (540, 860), and places a 60 dp oval filled with that color with a 6 dp stroke. Before
     * layout, width and height are 0, hence the resampling below.
     */
    fun addDefaultStraw(bottomMar: Int): StrawView {
        val w = width.toFloat()
        val h = height.toFloat() - bottomMar
        hitIndex = hitTestBoard(w / 2f, h / 2f)
        val strokeColor = if(hitIndex == -1) -0x7f7f80 else 0xFFFFFFFF.toInt()
        val drawable = createStrawDrawable(hitIndex, ViewUtils.dpToPx(60), ViewUtils.dpToPx(6), strokeColor)
        val straw = DrawableStraw(drawable)
        if (!ViewCompat.isLaidOut(this)) {
            // Sample again once the view has its size, before the deferred placement reports it.
            post {
                hitIndex = hitTestBoard(width / 2f, (height - bottomMar) / 2f)
                val laidOutStroke = if(hitIndex == -1) -0x7f7f80 else 0xFFFFFFFF.toInt()
                straw.setDrawable(createStrawDrawable(hitIndex, ViewUtils.dpToPx(60), ViewUtils.dpToPx(6), laidOutStroke))
            }
        }
        // 1: centered
        addStraw(straw, 1, bottomMar)
        return this
    }

    /**
     * Placement needs the view's size, so before layout it is posted to the view's message queue
     * instead of running now.
     */
    fun addStraw(straw: Straw, gravity: Int, bottomMar: Int): StrawView {
        if (ViewCompat.isLaidOut(this)) {
            placeStraw(straw, gravity, bottomMar)
        } else {
            val r = Runnable {
                placeStraw(straw, gravity, bottomMar)
            }
            post(r)
        }
        return this
    }

    /**
     * Offsets the straw, makes it current and reports the color already in hitIndex through
     * onStrawMoved.
     */
    private fun placeStraw(straw: Straw, gravity: Int, bottomMar: Int) {
        // Config straw position
        positionStraw(straw, gravity, bottomMar)

        val wF = width.toFloat()
        val wSF = straw.getDrawable()?.intrinsicWidth?.toFloat() ?: 0f
        val hF = height.toFloat()
        val hSF = straw.getDrawable()?.intrinsicHeight?.toFloat() ?: 0f

        straw.getMatrix().postScale(1f, 1f, width / 2f, (height - bottomMar) / 2f)

        currentStraw = straw

        onStrawOperationListener?.onStrawMoved(hitIndex)

        invalidate()
    }

    /**
     * Writes into and returns the shared pointB, so callers get that same object; it is (0,0) when
     * there is no straw.
     */
    private fun computeCornerA(): PointF {
        val straw = currentStraw ?: run {
            pointB.set(0f, 0f)
            return pointB
        }
        straw.getMappedCornerPoint(pointB, pointBuffer, tempPoints)
        return pointB
    }

    /**
     * Writes into and returns the shared pointA; it is (0,0) when there is no straw.
     */
    private fun computeCornerB(): PointF {
        val straw = currentStraw ?: run {
            pointA.set(0f, 0f)
            return pointA
        }
        straw.getMappedCenterPoint(pointA, pointBuffer, tempPoints)
        return pointA
    }

    /**
     * First point of the straw's mapped bounds, or zeros when there is no straw.
     */
    private val strawPoint: PointF
        get() {
            val corners = currentStraw.corners()
            return PointF(corners[0], corners[1])
        }



    /**
     * Shifts the straw so its mapped center lies inside the view, e.g. width 1000 and center x
     * 1030 gives dx -30.
     */
    private fun clampStrawToBounds(straw: Straw) {
        val viewW = width
        val viewH = height
        val pt = tempPoint
        straw.getMappedCenterPoint(pt, pointBuffer, tempPoints)
        var dx = 0f
        var dy = 0f
        if (pt.x > viewW) dx = viewW - pt.x
        else if (pt.x < 0f) dx = -pt.x
        if (pt.y > viewH) dy = viewH - pt.y
        else if (pt.y < 0f) dy = -pt.y
        straw.getMatrix().postTranslate(dx, dy)
    }

    private fun drawStraw(canvas: Canvas) {
        val straw = currentStraw
        straw?.draw(canvas)
    }

    /**
     * Hit-tests at the last down position, not at the current finger position.
     */
    private fun findStrawAt(): Straw? {
        val straw = currentStraw ?: return null
        if(containsPoint(straw, touchDownX, touchDownY)) {
            return straw
        }
        return null
    }

    /**
     * A set drawingBoardView overrides the createBoardView result, which is kept only when the
     * drawing board yields null.
     */
    private fun hitTestBoard(x: Float, y: Float): Int {
        var ret = createBoardView?.getUnitColorAt(x, y) ?: -1
        ret = drawingBoardView?.getColorAt(x, y) ?: ret
        // a missing board and a color of 0 are both reported as -1
        if(ret == 0) ret = -1
        return ret
    }

    /**
     * Maps the straw's bound points through its matrix into dest; a null straw zeroes dest.
     */
    private fun mapStrawPoints(straw: Straw?, dest: FloatArray) {
        straw ?: run {
            Arrays.fill(dest, 0f)
            return
        }

        val src = cornerPoints
        straw.getBoundPoints(src)
        straw.getMappedPoints(dest, src)
    }

    private fun Straw?.corners(): FloatArray {
        val ret = FloatArray(8)
        mapStrawPoints(this, ret)
        return ret
    }

    /**
     * Applies the total offset since the down to savedMatrix, e.g. down at (100,100) and move to
     * (130,90) gives (30,-10), so errors do not build up across steps. It then samples at the
     * first bound point plus half the straw's size, redraws the straw and reports the color.
     */
    private fun dragStraw(ev: MotionEvent) {
        val straw = currentStraw ?: return
        if (touchState != STATE_TOUCHING) return
        val m = dragMatrix
        m.set(savedMatrix)
        m.postTranslate(ev.x - touchDownX, ev.y - touchDownY)
        straw.setMatrix(m)

        if (keepInBounds) {
            clampStrawToBounds(straw)
        }

        // Straw Moved
        val pt = strawPoint
        val scaleX = pt.x + straw.getWidth() / 2f
        val scaleY = pt.y + straw.getHeight() / 2f
        hitIndex = hitTestBoard(scaleX, scaleY)
        val strokeColor = if(hitIndex == -1) -0x7f7f80 else 0xFFFFFFFF.toInt()
        straw.setDrawable(createStrawDrawable(hitIndex, ViewUtils.dpToPx(60), ViewUtils.dpToPx(6), strokeColor))
        onStrawOperationListener?.onStrawMoved(hitIndex)
    }

    private fun containsPoint(sticker: Straw, x: Float, y: Float): Boolean {
        val pts = tempPoints
        pts[0] = x
        pts[1] = y
        return sticker.contains(pts)
    }

    /**
     * currentStraw becomes whatever lies under the down point, so a down that misses leaves no
     * straw and returns false, and no further events of that gesture reach onTouchEvent.
     */
    private fun onTouchDown(ev: MotionEvent): Boolean {
        touchState = STATE_TOUCHING
        val x = ev.x
        val y = ev.y
        touchDownX = x
        touchDownY = y

        pointA = computeCornerB()
        pointB = computeCornerA()

        currentStraw = findStrawAt()
        currentStraw?.let {
            // Snapshot that dragStraw starts from.
            savedMatrix.set(it.getMatrix())
        }

        currentStraw ?: return false

        invalidate()
        return true
    }

    /**
     * An up within touchSlop of the down, e.g. 10 px with a slop of 24, becomes STATE_CLICK and
     * reports only if the down hit the straw. A release after moving beyond the slop stays
     * STATE_TOUCHING and always reports. Reporting passes the last color to onStrawClicked and
     * clears the straw.
     */
    private fun onTouchUp(ev: MotionEvent) {
        val now = SystemClock.uptimeMillis()
        val notMoved = touchState == STATE_TOUCHING
                && abs(ev.x - touchDownX) < touchSlop
                && abs(ev.y - touchDownY) < touchSlop
        val valid = currentStraw != null

        if (notMoved && valid) {
            touchState = STATE_CLICK
        }

        if (touchState == STATE_TOUCHING
            || (touchState == STATE_CLICK && wasStrawTouched && currentStraw != null)) {
            onStrawOperationListener?.onStrawClicked(hitIndex)
            clearStraw()
        }
        touchState = STATE_IDLE
        lastUpTime = now
    }

    /**
     * Offsets are fractions of the free space, e.g. width 1080 with a 60 px straw leaves 1020: 510
     * when centered, 255 for left, 765 for right. Top wins over bottom and left over right when
     * both bits are set, and the translation adds to the straw's current matrix.
     */
    private fun positionStraw(straw: Straw, gravity: Int, bottomMar: Int) {
        val widthSpace = width.toFloat() - straw.getWidth()
        val heightSpace = height.toFloat() - straw.getHeight() - bottomMar
        // gravity bits: 2 top, 0x10 bottom, 4 left, 8 right; otherwise centered
        val heightOffset = when{
            (gravity and 2) > 0 -> heightSpace / 4f
            (gravity and 0x10) > 0 -> heightSpace * 0.75f
            else -> heightSpace / 2f
        }
        val widthOffset = when{
            (gravity and 4) > 0 -> widthSpace / 4f
            (gravity and 8) > 0 -> widthSpace * 0.75f
            else -> widthSpace / 2f
        }
        straw.getMatrix().postTranslate(widthOffset, heightOffset)
    }

    /**
     * Replaces the straw matrix with a plain translation that centers it over the whole view,
     * ignoring any bottomMar; e.g. 1080 wide with a 60 px straw gives x 510.
     */
    private fun centerStraw(straw: Straw?) {
        straw ?: run {
            Log.e("StrawView", "transformStraw: the bitmapStraw is null or the bitmapStraw bitmap is null")
            return
        }
        fitMatrix.reset()

        val wF = width.toFloat()
        val hF = height.toFloat()
        val wS = straw.getWidth()
        val hS = straw.getHeight()

        val transX = (wF - wS) / 2f
        val transY = (hF - hS) / 2f
        fitMatrix.postTranslate(transX, transY)
        fitMatrix.postScale(1f, 1f, wF / 2f, hF / 2f)
        val r = straw.getMatrix()
        r.reset()
        straw.setMatrix(fitMatrix)
        invalidate()
    }

    /**
     * Square oval of drawableSize px, filled with drawableColor and ringed by the stroke.
     */
    fun createStrawDrawable(drawableColor: Int, drawableSize: Int, strokeWidth: Int, strokeColor: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setSize(drawableSize, drawableSize)
        drawable.setColor(drawableColor)
        drawable.setStroke(strokeWidth, strokeColor)
        return drawable
    }

    /**
     * Drawn after the children, so the straw sits on top of them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawStraw(canvas)
    }

    /**
     * Only the unmasked ACTION_DOWN is handled. A down off the straw moves the straw's center to
     * the finger, samples there and reports onStrawClicked. The return value hit-tests again, so a
     * straw moved under the finger can take the gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (touchLocked) {
            return super.onInterceptTouchEvent(ev)
        }
        when(ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
                val find = findStrawAt()
                if (find == null) {
                    wasStrawTouched = false
                    val straw = currentStraw
                    if (straw != null) {
                        straw.getMappedCenterPoint(tempPoint, pointBuffer, tempPoints)
                        straw.getMatrix().postTranslate(touchDownX - tempPoint.x, touchDownY - tempPoint.y)
                        hitIndex = hitTestBoard(touchDownX, touchDownY)
                        val strokeColor = if(hitIndex == -1) -0x7f7f80 else 0xFFFFFFFF.toInt()
                        straw.setDrawable(createStrawDrawable(hitIndex, ViewUtils.dpToPx(60), ViewUtils.dpToPx(6), strokeColor))
                        onStrawOperationListener?.onStrawClicked(hitIndex)
                        invalidate()
                    }
                } else {
                    wasStrawTouched = true
                }
                return findStrawAt() != null
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Keeps the frame, in parent coordinates, in bounds whenever it changes.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            bounds.apply {
                this.left = left.toFloat()
                this.top = top.toFloat()
                this.right = right.toFloat()
                this.bottom = bottom.toFloat()
            }
        }
    }

    /**
     * Recenters the current straw over the new size, discarding its previous position.
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        currentStraw?.let { centerStraw(it) }
    }

    /**
     * Returning true after a handled down keeps the MOVE and UP events of the drag arriving here.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (touchLocked) {
            return super.onTouchEvent(ev)
        }
        when (MotionEventCompat.getActionMasked(ev)) {
            MotionEvent.ACTION_MOVE -> {
                dragStraw(ev)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                onTouchUp(ev)
            }

            MotionEvent.ACTION_DOWN -> {
                if (!onTouchDown(ev)) {
                    return false
                }
            }
        }
        return true
    }

    fun clearStraw() {
        currentStraw?.release()
        currentStraw = null
        invalidate()
    }

    /**
     * Both callbacks receive hitIndex, which is a board color or -1.
     */
    interface OnStrawOperationListener {
        fun onStrawClicked(color: Int)
        fun onStrawMoved(color: Int)
    }

    /**
     * IDLE between gestures, TOUCHING from the down onward, CLICK for an up within touch slop.
     */
    companion object {
        internal const val STATE_IDLE = 0
        internal const val STATE_TOUCHING = STATE_IDLE + 1
        internal const val STATE_CLICK = STATE_IDLE + 2
    }
}
