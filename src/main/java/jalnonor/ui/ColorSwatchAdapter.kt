/*
 * Binds ColorPaint entries to plain swatch views and tracks one selected position. That position
 * gets its own view type, so the selected row inflates item_swatch_sel. hideSelection and
 * showSelection turn the highlight off and on without losing the chosen index. A tap on a new
 * swatch updates both indexes, rebinds every row and calls onSwatchClick. A tap on the swatch that
 * is already selected calls onSwatchLongClick instead, because only a click listener is attached
 * and no long press is involved.
 */
package jalnonor.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util2.BitmapUtils
import app.util2.isDarkColor
import util.ViewUtils
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.ColorPaint

/**
 * Same selection model as ColorPaletteAdapter, but with no numbers or completion marks. It also
 * keeps a pending position that showSelection can reapply.
 */
class ColorSwatchAdapter(colors: List<ColorPaint>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val ITEM_DEF = 1
        private const val ITEM_SELECT = 2
    }

    private var listener: OnSwatchListener? = null
    /**
     * -1 means no row is highlighted. This includes the time while the selection is hidden.
     */
    var selectedPosition = -1
        private set
    /**
     * Returns selectedPosition, so it gives -1 while the selection is hidden, even if
     * pendingPosition holds a choice.
     */
    fun getSelectedIndex(): Int = selectedPosition
    private var itemWidth = 0
    private var colors: List<ColorPaint> = ArrayList<ColorPaint>()
    // Last chosen position, restored by showSelection()
    private var pendingPosition = -1
    private var touched = false
    init {
        this.colors = colors
    }

    override fun getItemViewType(position: Int): Int {
        return if (selectedPosition == position) ITEM_SELECT else ITEM_DEF
    }

    fun hideSelection() {
        // pendingPosition is left as it is, so showSelection brings this selection back.
        selectedPosition = -1
        // A full refresh switches the highlighted row back to the normal layout.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    fun getColorAt(position: Int): Int {
        // Only the upper bound is checked: a position at or past the end gives 0.
        return if (colors.size > position) colors[position].color else 0
    }

    fun updateColor(color: Int, position: Int) {
        // Out-of-range positions are ignored. Nothing is notified, so the row keeps its old color
        // until it is rebound.
        if (0<=position && position < colors.size) {
            colors[position].color = color
            colors[position].grayColor = BitmapUtils.firstPixelColorOr(color, colors[position].grayColor)
        }
    }

    fun resetColor(position: Int) {
        if (0<=position && position < colors.size) {
            // Restores both the color and the gray color from the entry's reset values, without
            // notifying.
            colors[position].color = colors[position].resetColor
            colors[position].grayColor = colors[position].resetGrayColor
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwatchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = if (viewType == ITEM_SELECT) {
            inflater.inflate(R.layout.item_swatch_sel, parent, false)
        } else {
            inflater.inflate(R.layout.item_swatch_normal, parent, false)
        }
        return SwatchViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SwatchViewHolder, position)
    }

    fun bindItem(holder: SwatchViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // This is read when the adapter is attached, so it is 0 if the RecyclerView has not been
        // laid out yet.
        itemWidth = recyclerView.width / 4
    }

    fun setListener(callBack: OnSwatchListener) {
        listener = callBack
    }

    fun setSelectedIndex(index: Int) {
        selectedPosition = index
        // Both indexes are set, so a later hideSelection followed by showSelection comes back to
        // this index. Nothing is notified here.
        pendingPosition = index
    }

    fun setData(colors: List<ColorPaint>) {
        // Replaces the list reference without notifying, and both indexes keep their old values.
        this.colors = colors
    }

    fun showSelection() {
        // Example: after setSelectedIndex(3) and hideSelection, selectedPosition is -1 and
        // pendingPosition is 3, so this call makes it 3 again and rebinds all rows. If nothing was
        // ever chosen, it stays -1.
        selectedPosition = pendingPosition
        notifyDataSetChanged()
    }

    inner class SwatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Both swatch layouts must contain colorView, or the !! throws when the holder is created.
         */
        private val textView = itemView.findViewById<TextView>(R.id.colorView)!!
        private var position = 0
        init {
            textView.setOnClickListener(this)
        }
        fun bind(index: Int) {
            val color = getColorAt(index)
            val isDark = isDarkColor(color)
            // mutate() keeps this row's color from leaking into other views that share the
            // background drawable state.
            var drawable = textView.background.mutate()
            if (drawable is GradientDrawable) {
                drawable.setColor(color)
                drawable.setStroke(ViewUtils.dp(1), if (isDark) color else ContextCompat.getColor(ViewUtils.context(this), R.color.color_stroke_def))
            }
            // The background is read again to handle layer-list backgrounds, whose fill and shadow
            // layers are found by id.
            drawable = textView.background
            if (drawable is LayerDrawable) {
                var normal = drawable.findDrawableByLayerId(R.id.shape_normal)
                if (normal is GradientDrawable) {
                    normal.setColor(color)
                }
                normal = drawable.findDrawableByLayerId(R.id.shape_shadow)
                if (normal is GradientDrawable) {
                    // The shadow layer is white behind dark colors and color_stroke_def otherwise.
                    normal.setColor(if (isDark) Color.WHITE else ContextCompat.getColor(ViewUtils.context(this), R.color.color_stroke_def))
                }
            }

            this.position = index
            // onClick reads the position from this tag, so the tag has to be set on every bind.
            textView.tag = index
        }

        override fun onClick(v: View) {
            // A view that has not been bound yet has no tag, and the tap is ignored.
            if (v.tag == null) {
                return
            }
            if (!touched) {
                touched = true
            }

            val position = v.tag.toString().toInt()
            if (position != selectedPosition) {
                selectedPosition = position
                // Keeping pendingPosition in step lets showSelection restore a tapped choice after
                // hideSelection.
                pendingPosition = selectedPosition
                notifyDataSetChanged()
                listener?.onSwatchClick(getColorAt(position), position)
            } else {
                // This runs only when the tapped swatch is already highlighted. After
                // hideSelection, selectedPosition is -1, so tapping the hidden choice counts as a
                // new selection.
                listener?.onSwatchLongClick(getColorAt(position), position)
            }
        }
    }

    interface OnSwatchListener {
        fun onSwatchClick(color: Int, position: Int)
        fun onSwatchLongClick(color: Int, position: Int)
    }

}
