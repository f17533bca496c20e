package app.util2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatHelper {
    /** The month's name of a time (e.g. "February"), the title of a calendar page. */
    fun formatMonth(time: Long): String = SimpleDateFormat("MMMM", Locale.getDefault()).format(Date(time))
}
