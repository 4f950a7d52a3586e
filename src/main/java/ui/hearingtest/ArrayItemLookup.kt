package ui.hearingtest

// Content type of a list item: reads the item at the index and always answers null
internal class ArrayItemLookup<T>(private val items: Array<T>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws, even though the result is always null.
        val item = items[index]
        return null
    }
}
