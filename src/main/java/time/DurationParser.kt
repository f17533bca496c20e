/*
 * Turns duration unit letters and short names into DurationUnit values. Any unknown input throws
 * IllegalArgumentException, and matching is case-sensitive.
 */
package time

/**
 * The isTime flag tells whether the letter comes after the ISO time marker, so 'M' gives minutes
 * there.
 */
internal fun parseIsoUnit(unitChar: Char, isTime: Boolean): DurationUnit {
    return if (isTime) {
        when (unitChar) {
            'H' -> DurationUnit.HOURS
            'M' -> DurationUnit.MINUTES
            'S' -> DurationUnit.SECONDS
            else -> throw IllegalArgumentException("Invalid duration ISO time unit: $unitChar")
        }
    } else {
        // Outside the time part only 'D' is accepted, so 'Y', 'M' and 'W' are all rejected.
        when (unitChar) {
            'D' -> DurationUnit.DAYS
            else -> throw IllegalArgumentException("Invalid or unsupported duration ISO non-time unit: $unitChar")
        }
    }
}

/**
 * The match is exact, so "H" or "MS" fall through to the exception.
 */
internal fun parseShortUnit(shortName: String): DurationUnit =
    when (shortName) {
        "h" -> DurationUnit.HOURS
        "m" -> DurationUnit.MINUTES
        "s" -> DurationUnit.SECONDS
        "d" -> DurationUnit.DAYS
        "ms" -> DurationUnit.MILLISECONDS
        "us" -> DurationUnit.MICROSECONDS
        "ns" -> DurationUnit.NANOSECONDS
        else -> throw IllegalArgumentException("Unknown duration unit short name: $shortName")
    }
