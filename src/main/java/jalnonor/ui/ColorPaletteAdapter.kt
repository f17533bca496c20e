/*
 * Shows a list of ColorPaint entries as numbered swatches with at most one selected. The selected
 * position gets its own view type, so selecting a row makes it inflate item_color_sel instead of
 * item_color_normal, and notifyDataSetChanged rebinds every row. Each holder paints its swatch
 * background from the entry's color and shows a check mark in place of the number for completed
 * entries. Taps on a swatch go to OnColorSelectListener with the color and position, either as a
 * new selection or as a reselection.
 */
package jalnonor.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util2.BitmapUtils
import app.util2.isDarkColor
import util.ViewUtils
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.ColorPaint

class ColorPaletteAdapter(colors: List<ColorPaint>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val ITEM_DEF = 1
        private const val ITEM_SELECT = 2
    }

    private var listener: OnColorSelectListener? = null
    /**
     * -1 means nothing is selected, so getItemViewType then gives ITEM_DEF for every row.
     */
    var selectedPosition = -1
        private set
    private var itemWidth = 0
    private var colors: List<ColorPaint> = ArrayList<ColorPaint>()
    private var touched = false

    init {
        this.colors = colors
    }

    override fun getItemViewType(position: Int): Int {
        return if (selectedPosition == position) ITEM_SELECT else ITEM_DEF
    }

    fun clearSelection() {
        selectedPosition = -1
        // A full refresh is needed because the previously selected row has to switch back to the
        // ITEM_DEF layout.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    fun getColorAt(position: Int): Int {
        // Only the upper bound is checked: a position at or past the end gives 0.
        return if (colors.size > position) colors[position].color else 0
    }

    fun setColorAt(color: Int, position: Int) {
        // Out-of-range positions are ignored. Nothing is notified, so the caller must refresh the
        // row to show the new color.
        if (0<=position && position < colors.size) {
            colors[position].color = color
            colors[position].grayColor = BitmapUtils.firstPixelColorOr(color, colors[position].grayColor)
        }
    }

    fun resetColor(position: Int) {
        if (0<=position && position < colors.size) {
            // Restores both the color and the gray color from the entry's stored reset values and,
            // like setColorAt, does not notify.
            colors[position].color = colors[position].resetColor
            colors[position].grayColor = colors[position].resetGrayColor
        }
    }

    fun getContrastColor(color: Int): Int {
        // White for colors that isDarkColor reports as dark, otherwise the color_icon_def resource
        // color. bind uses it for both the number text and the check mark tint.
        return if (isDarkColor(color)) Color.WHITE else ContextCompat.getColor(ViewUtils.context(this), R.color.color_icon_def)
    }

    fun isCompleted(position: Int): Boolean {
        // Unlike getColorAt, this does no bounds check.
        return colors[position].completed
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = if (viewType == ITEM_SELECT) {
            inflater.inflate(R.layout.item_color_sel, parent, false)
        } else {
            inflater.inflate(R.layout.item_color_normal, parent, false)
        }
        return ColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ColorViewHolder, position)
    }

    fun bindItem(holder: ColorViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // This is read when the adapter is attached, so it is 0 if the RecyclerView has not been
        // laid out yet.
        itemWidth = recyclerView.width / 4
    }

    fun setOnSelectListener(callBack: OnColorSelectListener) {
        listener = callBack
    }

    fun setSelectedIndex(index: Int) {
        // Does not notify, so the new selection shows only after the next rebind.
        selectedPosition = index
    }

    fun setColors(colors: List<ColorPaint>) {
        // Replaces the list reference without notifying, and selectedPosition keeps its old index.
        this.colors = colors
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Both item_color_sel and item_color_normal must contain these ids, or the !! throws when
         * the holder is created.
         */
        private val textView = itemView.findViewById<TextView>(R.id.colorView)!!
        private val imageView = itemView.findViewById<ImageView>(R.id.completedImageView)!!
        private var position = 0
        init {
            textView.setOnClickListener(this)
        }
        fun bind(index: Int) {
            val color = getColorAt(index)
            val isDark = isDarkColor(color)
            // mutate() keeps this row's color from leaking into other views that share the same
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
            if (isCompleted(index)) {
                imageView.setColorFilter(getContrastColor(getColorAt(index)))
                imageView.setImageResource(R.drawable.ic_done)
                imageView.visibility = View.VISIBLE
                // The text is cleared so that only the check mark shows.
                textView.text = ""
            } else {
                textView.text = (index + 1).toString()
                textView.setTextColor(getContrastColor(getColorAt(index)))
                imageView.visibility = View.GONE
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
            // Example: with selectedPosition 2, tapping swatch 5 selects it, rebinds all rows and
            // calls onColorSelected, while tapping swatch 2 only calls onColorReselected.
            if (position != selectedPosition) {
                selectedPosition = position
                // The view types are refreshed before the listener runs, so the listener already
                // sees the new selectedPosition.
                notifyDataSetChanged()
                listener?.onColorSelected(getColorAt(position), position)
            } else {
                listener?.onColorReselected(getColorAt(position), position)
            }
        }
    }

    interface OnColorSelectListener {
        fun onColorSelected(color: Int, position: Int)
        fun onColorReselected(color: Int, position: Int)
    }

}
