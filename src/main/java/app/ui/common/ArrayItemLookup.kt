package app.ui.common

/**
 * The lookup still checks bounds, so an out-of-range p1 throws instead of returning null.
 */
internal class ArrayItemLookup(private val items: Array<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // The item is still looked up, but the result is always null
        items[p1]
        return null
    }
}
