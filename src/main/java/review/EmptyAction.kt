/*
 * A shared no-op zero-argument callback; invoking it does nothing.
 */
package review

public object EmptyAction : Function0<Unit> {
    override fun invoke() {}
}
