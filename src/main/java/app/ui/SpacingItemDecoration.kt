/*
 * Adds a horizontal gap of R.dimen.dp6 pixels before the first item and after the last item of a
 * RecyclerView, leaving the offsets of every other item as the base class sets them.
 */
package app.ui

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import com.evrarel.jalnonor.R

class SpacingItemDecoration(
    context: Context
) : RecyclerView.ItemDecoration() {
    
    private val spacing = context.resources.getDimensionPixelSize(R.dimen.dp6)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        // Needs an attached adapter. With a single item, position 0 is also the last, so it gets
        // both gaps.
        val totalItems = parent.adapter!!.itemCount
        val itemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

        if (itemPosition == 0) {
            outRect.left = spacing
        }

        if (itemPosition == totalItems - 1) {
            outRect.right = spacing
        }
    }
}
