/*
 * A shared zero-argument function object whose invocation does nothing.
 */
package app.player

object NoOpAction : Function0<Unit> {
    override fun invoke() {

    }
}
