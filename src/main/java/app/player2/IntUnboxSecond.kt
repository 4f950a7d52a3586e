/*
 * Turns a boxed Number into Int; Long values outside Int range wrap.
 */
package app.player2

object IntUnboxSecond : (Any) -> Int {
    override fun invoke(value: Any) = (value as Number).toInt()
}
