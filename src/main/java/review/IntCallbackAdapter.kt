/*
 * Wraps an integer callback as a Function1, forwarding each value unchanged.
 */
package review

public class IntCallbackAdapter(
    private val callback: (Int) -> Unit
) : Function1<Int, Unit> {

    public override fun invoke(starsCount: Int) {
        callback(starsCount)
    }
}
