/*
 * Returns the argument's Int value; a non-Number argument throws ClassCastException.
 */
package hearingaid

class NumberToIntR : (Any) -> Int {
    override fun invoke(arg: Any): Int {
        return (arg as Number).toInt()
    }
}
