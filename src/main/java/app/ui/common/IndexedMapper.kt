/*
 * Looks up the list item at an index and returns the mapper's result for it.
 */
package app.ui.common

internal class IndexedMapper(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>
) :
    (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        val item = items[p1]
        return mapper.invoke(item)
    }
}
