/*
 * Closed step-1 range over IntProgression that is empty when first > last, as in EMPTY = 1..0. All
 * empty ranges are equal to each other and hash to -1, which keeps hashCode consistent with
 * equals.
 */
package app.ranges

class IntRange(
        start: Int,
        endInclusive: Int
) : IntProgression(start, endInclusive, 1) {

    override fun equals(other: Any?): Boolean {
        return other is IntRange && (isEmpty() && other.isEmpty() ||
            first == other.first && last == other.last)
    }

    fun contains(value: Int): Boolean = first <= value && value <= last

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    val endInclusive: Int
        get() = last
    override fun isEmpty(): Boolean = first > last
    val start: Int
        get() = first

    override fun toString(): String = "$first..$last"

    companion object {
        val EMPTY = IntRange(1, 0)
    }
}
