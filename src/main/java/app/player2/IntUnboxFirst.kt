/*
 * Converts any boxed Number to Int, truncating fractions, so 3.9 gives 3.
 */
package app.player2

object IntUnboxFirst : (Any) -> Int {
    override fun invoke(value: Any) = (value as Number).toInt()
}
