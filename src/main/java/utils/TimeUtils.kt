package utils

import java.util.Locale

object TimeUtils {
    /**
     * The yyyy-MM-dd id of a day (the DayArt id) from its key {year, zero-based month, day of
     * month}, e.g. {2019, 1, 5} gives "2019-02-05".
     */
    fun getDayStringByKey(key: IntArray): String =
        String.format(Locale.US, "%04d-%02d-%02d", key[0], key[1] + 1, key[2])
}
