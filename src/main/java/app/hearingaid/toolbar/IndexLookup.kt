package app.hearingaid.toolbar

class IndexLookup(val items: List<*>) : Function1<Int, Any?> {
    // Reads the item at the index; no content type is assigned to it
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index is outside items, before returning null.
        items[index]
        return null
    }
}
