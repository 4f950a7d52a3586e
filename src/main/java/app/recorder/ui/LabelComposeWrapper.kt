package app.recorder.ui

import androidx.compose.runtime.Composable

/**
 * The label and position are fixed per instance and passed unchanged to timerComponent.
 */
class LabelComposeWrapper(private val label: String, private val position: Int) :
    @Composable () -> Unit {
    @Composable override fun invoke() {
        TimerComponent(label, position)
    }
}
