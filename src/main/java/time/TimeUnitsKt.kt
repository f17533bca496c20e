/*
 * Converts values between DurationUnit values through their java.util.concurrent.TimeUnit. The
 * Double version keeps fractions, while the Long versions truncate.
 */
package time

import java.util.concurrent.TimeUnit

fun Double.convert(sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
    // TimeUnit.convert truncates, so one unit of a coarser target gives 0. For 1500.0 ms to
    // seconds, 1 ms→s is 0, so the code divides by 1 s→ms = 1000 and gets 1.5.
    val result = targetUnit.javaTimeUnit.convert(1L, sourceUnit.javaTimeUnit)
    return if (result > 0) this * result else this / sourceUnit.javaTimeUnit.convert(1L, targetUnit.javaTimeUnit)
}

/**
 * This truncates toward zero and saturates at Long.MAX_VALUE or Long.MIN_VALUE on overflow, so
 * 1999 ms gives 1 s.
 */
fun Long.convert(sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.javaTimeUnit.convert(this, sourceUnit.javaTimeUnit)

fun convertDurationUnitLong(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.javaTimeUnit.convert(value, sourceUnit.javaTimeUnit)

val DurationUnit.javaTimeUnit: TimeUnit
    get() = timeUnit
