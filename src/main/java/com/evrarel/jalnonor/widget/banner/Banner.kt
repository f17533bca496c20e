/*
 * Banner holds a ViewPager filled by a private PagerAdapter. The setters only store the loader,
 * images, delay and listener; nothing shows until start builds a new adapter. Auto-play is one
 * Runnable posted on this view's message queue: startAutoPlay, lifting a finger and each run post
 * it again, while stopAutoPlay and detaching remove it. Clearing the autoPlay flag stops a pending
 * run from posting itself again.
 */
package com.evrarel.jalnonor.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.banner.OnBannerClickListener
import app.loader.BaseImageLoader

/**
 * The home image carousel: one page per image (made and filled by the image loader), turned
 * automatically every delayTime ms from the last page back to the first; a tap reports the
 * page's position to the banner listener.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager(context)
    private var imageLoader: BaseImageLoader? = null
    private val images = ArrayList<Any?>()
    private var delayTime = 2000L
    private var autoPlay = false
    private var listener: OnBannerClickListener? = null

    private val autoPlayTask = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.count ?: 0
            // With fewer than two pages, or after stopAutoPlay, the task ends without posting
            // itself again.
            if (autoPlay && count > 1) {
                // On the last page it jumps back with no smooth scroll. For example, with count 3
                // on page 2, it goes to page 0 because 2 + 1 < 3 is false.
                viewPager.setCurrentItem((viewPager.currentItem + 1) % count, viewPager.currentItem + 1 < count)
                postDelayed(this, delayTime)
            }
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageLoader(imageLoader: BaseImageLoader): Banner {
        this.imageLoader = imageLoader
        return this
    }

    /**
     * The images are copied, so later changes to the caller's list don't reach the banner.
     */
    fun setImages(images: List<*>): Banner {
        this.images.clear()
        this.images.addAll(images)
        return this
    }

    fun setDelayTime(delayTime: Int): Banner {
        this.delayTime = delayTime.toLong()
        return this
    }

    fun setOnBannerListener(listener: OnBannerClickListener?): Banner {
        this.listener = listener
        return this
    }

    /** Builds the pages from the images given so far and starts turning them. */
    fun start(): Banner {
        // The adapter gets its own copy, so setImages after start changes nothing until start runs
        // again.
        viewPager.adapter = BannerAdapter(ArrayList(images))
        viewPager.currentItem = 0
        startAutoPlay()
        return this
    }

    fun startAutoPlay() {
        autoPlay = true
        // Removing first leaves at most one pending run, so repeated calls don't stack timers.
        removeCallbacks(autoPlayTask)
        postDelayed(autoPlayTask, delayTime)
    }

    fun stopAutoPlay() {
        autoPlay = false
        removeCallbacks(autoPlayTask)
    }

    /** A finger on the banner pauses the turning until it is lifted. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (autoPlay) {
            when (ev.actionMasked) {
                // Lifting the finger restarts the full delay, so the next turn comes delayTime ms
                // after release.
                MotionEvent.ACTION_DOWN -> removeCallbacks(autoPlayTask)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    removeCallbacks(autoPlayTask)
                    postDelayed(autoPlayTask, delayTime)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(autoPlayTask)
        super.onDetachedFromWindow()
    }

    private inner class BannerAdapter(private val paths: List<Any?>) : PagerAdapter() {
        override fun getCount(): Int = paths.size

        /**
         * Each page view is its own key object, which destroyItem casts back and removes.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val loader = imageLoader
            // Without a loader the page is a blank View and nothing is loaded.
            val page = loader?.createView(context) ?: View(context)
            loader?.loadInto(context, paths[position], page)
            page.setOnClickListener { listener?.onBannerClick(position) }
            container.addView(page, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
