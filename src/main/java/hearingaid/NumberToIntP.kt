/*
 * Returns the argument's Int value; a non-Number argument throws ClassCastException.
 */
package hearingaid

class NumberToIntP : (Any) -> Int {
    override fun invoke(arg: Any): Int {
        return (arg as Number).toInt()
    }
}
