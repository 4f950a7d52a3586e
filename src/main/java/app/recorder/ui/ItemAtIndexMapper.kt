/*
 * Casts the value to an index, looks up items there and returns mapper's result for that item.
 */
package app.recorder.ui

class ItemAtIndexMapper(
    private val mapper: Function1<Any?, Any?>,
    private val items: List<*>,) :
    Function1<Any, Any?> {
    override fun invoke(value: Any): Any? {
        // A null or non-Number value fails this cast, and an index outside items throws.
        val index = (value as Number).toInt()
        val item = items[index]
        return mapper(item)
    }
}
