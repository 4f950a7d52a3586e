package app.recorder.ui

import androidx.compose.runtime.Composable

/**
 * The value and unitLabel are fixed per instance and passed unchanged to timerComponent.
 */
class LabelComposeWrapper(private val value: String, private val unitLabel: Int) :
    @Composable () -> Unit {
    @Composable override fun invoke() {
        TimerComponent(value, unitLabel)
    }
}
