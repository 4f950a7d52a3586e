/*
 * Exposes an enum's constant array as a read-only, serializable List with explicit bounds checks,
 * using each constant's ordinal as its index instead of scanning.
 */
package enums

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(val entries: Array<T>) : AbstractList<T>(), Serializable {
    override val size: Int get() = entries.size
    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    // Overrides of default implementations to provide constant-time performance:
    override fun indexOf(element: T): Int = (element.ordinal).let { ordinal -> if (entries.getOrNull(ordinal) == element) ordinal else -1 }
    override fun lastIndexOf(element: T): Int = indexOf(element)
    /**
     * True only when the slot at the element's ordinal holds that same constant, so an array not
     * in ordinal order reports false.
     */
    override fun contains(element: T): Boolean = entries.getOrNull(element.ordinal) == element
}
