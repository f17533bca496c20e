package enumentries

import collections.ArrayUtils
import collections.BaseList
import java.io.Serializable

internal class EnumEntriesList<T: Enum<T>>(private val entries: Array<out T>) : BaseList<T>(), EnumEntries<T>, Serializable {
    override val size: Int get() = entries.size

    // An entry sits at the index equal to its ordinal, so lookups only check that slot.

    override fun contains(element: T): Boolean = ArrayUtils.getOrNull(entries, element.ordinal) === element

    override operator fun get(index: Int): T {
        BaseList.checkElementIndex(index, entries.size)
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        // Identity check at the ordinal slot; any other entry there gives -1.
        return if (ArrayUtils.getOrNull(entries, ordinal) !== element) -1 else ordinal
    }

    /**
     * Each constant sits only at its ordinal, so first and last index coincide.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
