package app.navigation

import app.model.Profile

/**
 * Content type lookup for list items: reads the item and reports no content type.
 */
class ItemAccessor(
    private val items: List<Profile>
) : Function1<Int, Unit?> {
    /**
     * An out-of-range index throws; every valid index yields null.
     */
    override fun invoke(index: Int) = items[index].let { null }
}
