/*
 * Renders one month as a RecyclerView grid with one cell per entry of drawArts, and keeps exactly
 * one selected position. Construction works out today's year, zero-based month and zero-based day,
 * pins them to a fixed start day before a cutoff time, resolves the starting selection and reports
 * it through onSelect. A click in DayViewHolder moves the selection, rebinds the old and new cells
 * and reports the new position. bindDay resets each recycled cell, then picks its text, size,
 * colour and background from whether it is selected, is today and has drawCompleted set.
 */
package jalnonor.ui

import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import callback.ValueCallback
import util.ViewUtils
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.bean.DrawArt
import java.util.Calendar
import java.util.Date

class DayGridAdapter(
    mDrawArts: List<DrawArt?>,
    var selectedPosition: Int,
    private val year: Int,
    private val month: Int,
    val onSelect: ValueCallback<Int>?
) : RecyclerView.Adapter<DayGridAdapter.DayViewHolder>() {

    /** The month's arts by day; the calendar replaces entries as arts change. */
    val drawArts: MutableList<DrawArt?> = mDrawArts.toMutableList()
    /**
     * Methods read the live mutable list through this getter; inside init the name resolves to the
     * constructor parameter instead, which has the same size at that point.
     */
    private val mDrawArts get() = drawArts

    /**
     * Both sizes are read once in pixels and later applied with COMPLEX_UNIT_PX, so they are not
     * scaled a second time.
     */
    private var normalTextSize = ViewUtils.getContext(this).resources.getDimensionPixelSize(R.dimen.textSizeDimen16).toFloat()
    private var selectedTextSize = ViewUtils.getContext(this).resources.getDimensionPixelSize(R.dimen.textSizeDimen20).toFloat()

    /**
     * currentMonth follows Calendar's zero-based months and currentDay is zero-based, so both
     * compare directly with month and adapter positions.
     */
    private var currentYear = 0
    private var currentMonth = 0
    private var currentDay = 0
    private var isCurrentMonth = false
    private var isStartMonth = false
    private var isBeforeLaunch = false

    init {
        val nowDate = Date()
        val launchTime = Date(1548993600000L)
        val nowCal = Calendar.getInstance()
        currentYear = nowCal[Calendar.YEAR]
        currentMonth = nowCal[Calendar.MONTH]
        // Calendar.DATE starts at 1, so the 15th becomes position 14.
        currentDay = nowCal[Calendar.DATE] - 1
        isBeforeLaunch = nowDate < launchTime

        // Before the launch date the calendar is pinned to the first day of the start month
        if (isBeforeLaunch) {
            // Month 1 in Calendar's zero-based numbering, day position 0.
            currentYear = 2019
            currentMonth = 1
            currentDay = 0
        }
        isCurrentMonth = currentYear == year && currentMonth == month
        isStartMonth = 2019 == year && 1 == month


        // A passed-in selection is clamped to the last cell, e.g. 30 with 28 entries becomes 27;
        // an empty list gives -1.
        if (selectedPosition > -1) {
            if (selectedPosition >= mDrawArts.size) selectedPosition = mDrawArts.size - 1
        } else {
            // With no selection passed in (negative), the current month starts on today's cell and
            // any other month on the first cell.
            selectedPosition = when {
                isCurrentMonth -> currentDay
                !isStartMonth && isCurrentMonth && isStartMonth -> currentDay
                else -> 0
            }
        }

        // Fires during construction, before any cell is bound, so the listener learns the resolved
        // start position.
        onSelect?.invoke(selectedPosition)
    }


    inner class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val dayText: TextView = itemView.findViewById(R.id.dayTextView)

        init {
            itemView.setOnClickListener {
                val oldPos = selectedPosition
                // Tapping the already selected cell changes nothing and sends no callback.
                if (oldPos == adapterPosition) return@setOnClickListener

                selectedPosition = adapterPosition
                // Both cells are rebound so the old one drops its selected styling and the new one
                // gains it.
                notifyItemChanged(oldPos)
                notifyItemChanged(selectedPosition)
                onSelect?.invoke(selectedPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDrawArts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_day_grid, parent, false)
        return DayViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        bindDay(holder, position)
    }

    /**
     * day is a zero-based position in this adapter's month, so it matches only when the grid shows
     * today's year and month.
     */
    fun isToday(day:Int) : Boolean {
        return day == currentDay && month == currentMonth && year == currentYear
    }

    /**
     * Text, size, colour and background are reset first because holders are recycled and would
     * otherwise keep another day's styling.
     */
    private fun bindDay(holder: DayViewHolder, day: Int) {
        val number = day + 1
        holder.dayText.text = "$number"
        holder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize)
        holder.dayText.setTextColor(ContextCompat.getColor(ViewUtils.getContext(this), R.color.dayGridText))
        holder.dayText.background = null

        // In the current month, days after today are greyed and disabled, e.g. with today at
        // position 14 the cell at position 20; the early return skips reading mDrawArts.
        if (isCurrentMonth && day > currentDay || isStartMonth && number < 1) {
            holder.dayText.setTextColor(ContextCompat.getColor(ViewUtils.getContext(this), R.color.dayGridDisableText))
            holder.itemView.isEnabled = false
            return
        }

        val isToday = isToday(day)
        val item = mDrawArts[day]
        val drawCompleted = item?.drawCompleted ?: false
        // Re-enabled explicitly since a recycled holder may have been disabled by an earlier bind.
        holder.itemView.isEnabled = true

        // A selected day shows an icon in place of its number when completed, otherwise a bold,
        // larger number; today uses its own backgrounds.
        if (day == selectedPosition) {
            if (isToday) {
                when {
                    drawCompleted -> {
                        holder.dayText.text = ""
                        holder.dayText.background = ContextCompat.getDrawable(ViewUtils.getContext(this), R.drawable.ic_draw_days_100desc_ok)
                    }
                    else -> {
                        holder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
                        holder.dayText.text = Html.fromHtml("<b>$number</b>")
                        holder.dayText.setTextColor(ContextCompat.getColor(ViewUtils.getContext(this), R.color.dayGridSelectedText))
                        holder.dayText.background = ContextCompat.getDrawable(ViewUtils.getContext(this), R.drawable.ic_draw_days_100desc_select)
                    }
                }
            } else {
                when {
                    drawCompleted -> {
                        holder.dayText.text = ""
                        holder.dayText.background = ContextCompat.getDrawable(ViewUtils.getContext(this), R.drawable.ic_draw_days_check)
                    }
                    else -> {
                        holder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
                        holder.dayText.text = Html.fromHtml("<b>$number</b>")
                        holder.dayText.setTextColor(ContextCompat.getColor(ViewUtils.getContext(this), R.color.dayGridSelectedText))
                        holder.dayText.background = ContextCompat.getDrawable(ViewUtils.getContext(this), R.drawable.ic_draw_days_no_check)
                    }
                }
            }
        } else {
            // An unselected today always gets a marker background, styled by completion.
            if (isToday) {
                if (drawCompleted) {
                    holder.dayText.setTextColor(ContextCompat.getColor(ViewUtils.getContext(this), R.color.dayGridDoneText))
                    holder.dayText.background = ContextCompat.getDrawable(ViewUtils.getContext(this), R.drawable.ic_draw_days_100desc_no_select_ok)
                } else {
                    holder.dayText.setTextColor(ContextCompat.getColor(ViewUtils.getContext(this), R.color.dayGridTodayText))
                    holder.dayText.background = ContextCompat.getDrawable(ViewUtils.getContext(this), R.drawable.ic_draw_days_100desc_no_select)
                }
            } else {
                // Other unselected days change only when completed; the rest keep the reset
                // defaults.
                if (drawCompleted) {
                    holder.dayText.setTextColor(ContextCompat.getColor(ViewUtils.getContext(this), R.color.dayGridDoneText))
                    holder.dayText.background = ContextCompat.getDrawable(ViewUtils.getContext(this), R.drawable.ic_draw_days_no_select_done)
                }
            }
        }
    }
}
