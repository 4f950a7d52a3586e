/*
 * Composable lambda that renders RecButton with the onDismiss callback and visible flag fixed at
 * construction.
 */
package app.recorder.ui

import androidx.compose.runtime.Composable

class RecomposeContentWrapper(
    private val onDismiss: Function0<Unit>,
    private val visible: Boolean
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        RecButton(onDismiss, visible)
    }
}
