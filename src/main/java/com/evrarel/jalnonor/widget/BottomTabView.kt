package com.evrarel.jalnonor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The main screen's bottom tab bar: its tab views are laid out side by side.
 */
class BottomTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
    }
}
