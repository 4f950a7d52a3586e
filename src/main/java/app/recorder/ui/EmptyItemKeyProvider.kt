/*
 * Returns null as the key for any item it is given.
 */
package app.recorder.ui

object EmptyItemKeyProvider : Function1<Any?, Any?> {

    override fun invoke(item: Any?): Any? {
        return null
    }
}
