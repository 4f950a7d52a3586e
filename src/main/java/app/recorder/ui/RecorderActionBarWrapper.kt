package app.recorder.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class RecorderActionBarWrapper(
    private val onSaveClick: () -> Unit,
    private val param: () -> Unit,
    private val changedFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Sets bit 1 in the captured flags and passes them through updateChangedFlags before the
        // bar recomposes.
        var i = updateChangedFlags(changedFlags or 1)
        RecorderActionBar(onFirstAction = onSaveClick, onSecondAction = param, composer = composer, changedFlags = i)
    }
}
