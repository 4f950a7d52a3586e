/*
 * Narrows any Number to Int through toInt, so -2.7 gives -2.
 */
package app.player2

object IntUnboxThird : (Any) -> Int {
    override fun invoke(value: Any) = (value as Number).toInt()
}
