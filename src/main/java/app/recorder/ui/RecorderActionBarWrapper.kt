package app.recorder.ui

import androidx.compose.runtime.Composable

class RecorderActionBarWrapper(
    private val onSaveClick: () -> Unit,
    private val param: () -> Unit,
    private val changedFlags: Int,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        RecorderActionBar(onFirstAction = onSaveClick, onSecondAction = param)
    }
}
