/*
 * Stateless zero-argument callable that returns Unit and has no effect.
 */
package app.player

object NoOpCallback : Function0<Unit> {
    override fun invoke() {

    }
}
