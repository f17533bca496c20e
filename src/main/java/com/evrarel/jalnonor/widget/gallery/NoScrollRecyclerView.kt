/*
 * A RecyclerView whose canScrollVertically always answers false, reporting no vertical scroll in
 * either direction.
 */
package com.evrarel.jalnonor.widget.gallery

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class NoScrollRecyclerView(context: Context, attrs: AttributeSet): RecyclerView(context, attrs) {
    override fun canScrollVertically(direction: Int): Boolean {
        return false
    }
}
