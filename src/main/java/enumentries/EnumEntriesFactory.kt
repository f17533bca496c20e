@file:JvmName("EnumEntriesFactory")

package enumentries

// Wraps the given enum constants in a read-only list.
internal fun <T: Enum<T>> of(entries: Array<T>): EnumEntries<T> = EnumEntriesList(entries)
