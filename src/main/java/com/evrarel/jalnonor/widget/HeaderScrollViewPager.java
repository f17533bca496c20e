/*
 * A ViewPager whose swiping can be turned on and off, and which reports each intercept check to an
 * optional listener. Touch starts disabled, so pages move only through code until setIsTouch(true)
 * is called. While touch is enabled, any exception from the base touch handling is caught and
 * treated as not handled.
 */
package com.evrarel.jalnonor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HeaderScrollViewPager extends ViewPager {

    private InterceptTouchListener interceptTouchListener;
    private boolean isTouchEnabled = false;

    public HeaderScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        interceptTouchListener = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //此方法先父类之前执行
        if (interceptTouchListener != null) {
            // The listener is called before the enabled check, so it fires even while swiping is
            // off.
            interceptTouchListener.onInterceptTouch();
        }
        if (!isTouchEnabled) {
            // Returning false leaves the touch stream with the child views, so no page drag
            // starts.
            return false;
        }

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isTouchEnabled) {
            // Returning false when disabled reports the event as unhandled, so the base pager
            // never moves pages by touch.
            return false;
        }

        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setInterceptTouchEventCallback(InterceptTouchListener interceptTouchListener) {
        this.interceptTouchListener = interceptTouchListener;
    }

    public void setIsTouch(boolean isTouchEnabled) {
        this.isTouchEnabled = isTouchEnabled;
    }

    public interface InterceptTouchListener {
        void onInterceptTouch();
    }

}
