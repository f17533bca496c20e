/*
 * A CoordinatorLayout behavior that pins its view to the parent's bottom edge and moves it in step
 * with any AppBarLayout sibling. Layout places the child through its top margin, and each change
 * to the app bar's offset is copied onto the child as a vertical translation.
 */
package com.evrarel.jalnonor.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class BottomViewBehavior<Y extends View> extends CoordinatorLayout.Behavior<Y> {

    public BottomViewBehavior() {
        super();
    }

    public BottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        AppBarLayout.Behavior behavior = ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) (dependency.getLayoutParams())).getBehavior());
        // The app bar offset goes negative as the bar collapses, so negating it pushes the child
        // down by the same amount. For example, an offset of -40 gives a translationY of 40.
        int translation = -behavior.getTopAndBottomOffset();

        ViewCompat.setTranslationY(child, translation);

        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // The top margin is the parent's height minus the child's height, so the child sits flush
        // with the bottom. For example, 1920 - 150 gives a margin of 1770.
        params.topMargin = parent.getMeasuredHeight() - child.getMeasuredHeight();

        return super.onLayoutChild(parent, (Y) child, layoutDirection);
    }
}
