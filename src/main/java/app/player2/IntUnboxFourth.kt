/*
 * Unboxes a Number to Int; a non-Number value throws ClassCastException.
 */
package app.player2

object IntUnboxFourth : (Any) -> Int {
    override fun invoke(value: Any) = (value as Number).toInt()
}
