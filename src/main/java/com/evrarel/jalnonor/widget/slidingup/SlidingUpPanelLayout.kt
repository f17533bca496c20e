/*
 * Lays out a main content child and a sliding panel child, and moves the panel between positions
 * expressed as one offset along its sliding range. onMeasure sizes the children and derives
 * slideRange from the panel's measured height. onLayout places the panel at the offset of the
 * current state, and moveTo shifts it without a new layout during drags and animations. State
 * changes go through setStateInternal, which tells the listeners, and animated changes pass
 * through DRAGGING first. Vertical drags that start on the panel's visible top are intercepted and
 * settled through the same animation path that panelState uses.
 */
package com.evrarel.jalnonor.widget.slidingup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.evrarel.jalnonor.R
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A layout of two children: the main content (first child) and a panel (second child) that slides
 * up over it from the bottom edge (the API of the umano AndroidSlidingUpPanel). Collapsed, the
 * panel shows its top umanoPanelHeight; anchored, the fraction umanoAnchorPoint of its sliding
 * range; expanded, all of it; hidden, nothing. setting panelState slides the panel there; with
 * touch enabled the panel can also be dragged by its visible top and settles at the nearest of
 * collapsed, anchored and expanded.
 */
class SlidingUpPanelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr) {

    enum class PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    interface PanelSlideListener {
        fun onPanelSlide(panel: View, slideOffset: Float)
        fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState)
    }

    /**
     * Copy-on-write, so a listener can add another during a callback without disturbing the loop
     * that is calling it.
     */
    private val listeners = CopyOnWriteArrayList<PanelSlideListener>()
    private var panelHeight: Int
    /**
     * Defaults to 1, which puts ANCHORED at the same offset as EXPANDED unless the attribute sets
     * it.
     */
    private var anchorPoint: Float
    private var slideState: PanelState
    /** 0 collapsed, anchorPoint anchored, 1 expanded; below 0 the panel goes out of sight. */
    private var slideOffset = 0f
    /**
     * The pixels the panel can travel between collapsed and expanded: its measured height minus
     * panelHeight, set in onMeasure.
     */
    private var slideRange = 0
    private var touchEnabled = true
    private var animator: ValueAnimator? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var downOffset = 0f
    private var dragging = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout)
        // The fallback is 68dp rounded to pixels, for example 136 px at density 2.
        panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_umanoPanelHeight,
            (DEFAULT_PANEL_HEIGHT_DP * resources.displayMetrics.density + 0.5f).toInt())
        anchorPoint = a.getFloat(R.styleable.SlidingUpPanelLayout_umanoAnchorPoint, 1f).coerceIn(0f, 1f)
        slideState = PanelState.values()[a.getInt(R.styleable.SlidingUpPanelLayout_umanoInitialState, PanelState.COLLAPSED.ordinal)]
        a.recycle()
        // DRAGGING is a transient state and can't be a resting start.
        if (slideState == PanelState.DRAGGING) slideState = PanelState.COLLAPSED
    }

    var panelState: PanelState
        get() = slideState
        set(state) = setPanelStateAnimated(state)

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun addPanelSlideListener(listener: PanelSlideListener) {
        listeners.add(listener)
    }

    private val panel: View?
        get() = if (childCount > 1) getChildAt(1) else null

    private fun offsetFor(state: PanelState): Float = when (state) {
        PanelState.EXPANDED -> 1f
        PanelState.ANCHORED -> anchorPoint
        // Places the panel's top exactly at the bottom edge: with panelHeight 68 and slideRange
        // 200 the offset is -0.34, and panelTopFor then gives height - paddingBottom.
        PanelState.HIDDEN -> if (slideRange > 0) -panelHeight.toFloat() / slideRange else -1f
        else -> 0f
    }

    private fun setPanelStateAnimated(state: PanelState) {
        // A drag leaves the state at DRAGGING, so after a drag any real target passes this check,
        // even if the panel is already there.
        if (state == PanelState.DRAGGING || state == slideState) return
        animator?.cancel()
        // Before the first layout, or without a panel, there is nothing to animate, so the state
        // is set at once and the next layout places the panel.
        if (width == 0 || height == 0 || panel == null) {
            setStateInternal(state)
            requestLayout()
            return
        }
        setStateInternal(PanelState.DRAGGING)
        val anim = ValueAnimator.ofFloat(slideOffset, offsetFor(state))
        anim.duration = SLIDE_DURATION_MS
        anim.addUpdateListener { moveTo(it.animatedValue as Float) }
        anim.addListener(object : AnimatorListenerAdapter() {
            // cancel() on a ValueAnimator also calls onAnimationEnd. This flag keeps a cancelled
            // animation from snapping to its own target when a newer animation or a drag has taken
            // over.
            private var cancelled = false
            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) {
                    moveTo(offsetFor(state))
                    setStateInternal(state)
                    // The main content's height depends on whether the panel is hidden.
                    requestLayout()
                }
            }
        })
        animator = anim
        anim.start()
    }

    private fun setStateInternal(state: PanelState) {
        val old = slideState
        if (old == state) return
        slideState = state
        // DRAGGING keeps whatever offset moveTo last set.
        if (state != PanelState.DRAGGING) slideOffset = offsetFor(state)
        val p = panel ?: return
        // The state changes even without a panel; only the notification needs one.
        for (listener in listeners) listener.onPanelStateChanged(p, old, state)
    }

    /**
     * Offset 0 leaves panelHeight showing and 1 shows the whole panel: with height 1000, no
     * padding, panelHeight 68 and slideRange 400, offsets 0, 0.5 and 1 give tops 932, 732 and 532.
     */
    private fun panelTopFor(offset: Float): Int = height - paddingBottom - panelHeight - (offset * slideRange).toInt()

    /** Puts the panel at offset and tells the listeners. */
    private fun moveTo(offset: Float) {
        val p = panel ?: return
        slideOffset = offset
        val top = panelTopFor(offset)
        // Shifts the view in place without a new layout pass, so each drag or animation frame
        // needs no re-measure.
        p.offsetTopAndBottom(top - p.top)
        for (listener in listeners) listener.onPanelSlide(p, offset)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Takes the given sizes whatever the measure mode.
        setMeasuredDimension(width, height)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams
            val childHeight = if (i == 0) {
                // The content stops above the collapsed panel, or fills the height when the panel
                // is hidden. This is why a change to or from HIDDEN needs requestLayout.
                val visiblePanel = if (slideState == PanelState.HIDDEN) 0 else panelHeight
                MeasureSpec.makeMeasureSpec(max(0, contentHeight - visiblePanel), MeasureSpec.EXACTLY)
            } else when (lp.height) {
                LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST)
                LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
                else -> MeasureSpec.makeMeasureSpec(min(lp.height, contentHeight), MeasureSpec.EXACTLY)
            }
            val childWidth = if (lp.width == LayoutParams.WRAP_CONTENT)
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST)
            else MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY)
            child.measure(childWidth, childHeight)
            // Only the second child defines the range; a panel no taller than panelHeight gets
            // range 0 and cannot slide.
            if (i == 1) slideRange = max(0, child.measuredHeight - panelHeight)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // slideRange may have changed in onMeasure, so the resting offset is recomputed; during a
        // drag the current offset is kept.
        if (slideState != PanelState.DRAGGING) slideOffset = offsetFor(slideState)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Every child after the first is placed at the panel's top.
            val top = if (i == 0) paddingTop else panelTopFor(slideOffset)
            child.layout(paddingLeft, top, paddingLeft + child.measuredWidth, top + child.measuredHeight)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    /** A press on the panel's visible top starts a drag once it moves past the touch slop. */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val p = panel
        // A hidden panel has no visible top to grab.
        if (!touchEnabled || p == null || slideState == PanelState.HIDDEN) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = false
                downY = ev.y
                downOffset = slideOffset
                // Returns false either way: the down still goes to the children, and downY is kept
                // for the move check.
                if (ev.y < p.top || ev.y > p.top + panelHeight) return false
            }
            MotionEvent.ACTION_MOVE -> {
                // Allows a touchSlop margin above the panel's top. Once the finger moves
                // vertically past the slop, the gesture is taken from the children and any running
                // animation is stopped.
                if (downY >= p.top - touchSlop && downY <= p.top + panelHeight && abs(ev.y - downY) > touchSlop) {
                    dragging = true
                    animator?.cancel()
                    setStateInternal(PanelState.DRAGGING)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!touchEnabled || panel == null) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                downOffset = slideOffset
                // Reached when no child consumed the down; the gesture is claimed only if it
                // starts on the panel's visible top.
                return panel!!.let { ev.y >= it.top && ev.y <= it.top + panelHeight }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(ev.y - downY) > touchSlop) {
                    dragging = true
                    animator?.cancel()
                    setStateInternal(PanelState.DRAGGING)
                }
                if (dragging && slideRange > 0) {
                    // Moving the finger up raises the offset: with slideRange 400, downOffset 0
                    // and a 100 px upward move, the offset becomes 0.25. It is clamped so a drag
                    // never hides the panel or pulls it past expanded.
                    moveTo((downOffset + (downY - ev.y) / slideRange).coerceIn(0f, 1f))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    // Settles at the nearest of collapsed, anchored and expanded.
                    val target = listOf(PanelState.COLLAPSED, PanelState.ANCHORED, PanelState.EXPANDED)
                        .minByOrNull { abs(offsetFor(it) - slideOffset) }!!
                    // With anchorPoint 0.5 and a release at 0.3, the distances are 0.3, 0.2 and
                    // 0.7, so the panel goes to ANCHORED; on a tie the earlier state in the list
                    // wins.
                    setPanelStateAnimated(target)
                }
            }
        }
        // Once the gesture is claimed, every later event is consumed, including a lift without a
        // drag, which does nothing.
        return true
    }

    companion object {
        private const val DEFAULT_PANEL_HEIGHT_DP = 68
        private const val SLIDE_DURATION_MS = 250L
    }
}
