package com.evrarel.jalnonor.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that takes part in nested scrolling (with the gallery header above it) only
 * while nestedEnable is true.
 */
class NoNestedRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    var nestedEnable: Boolean = false
        set(value) {
            field = value
            isNestedScrollingEnabled = value
        }

    init {
        isNestedScrollingEnabled = nestedEnable
    }
}
