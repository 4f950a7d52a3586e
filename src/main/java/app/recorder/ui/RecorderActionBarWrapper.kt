/*
 * A composable function object that renders RecorderActionBar, passing the stored save and cancel
 * callbacks as its onSave and onCancel handlers.
 */
package app.recorder.ui

import androidx.compose.runtime.Composable

class RecorderActionBarWrapper(
    private val onSaveClick: () -> Unit,
    private val onCancelClick: () -> Unit,
    private val changedFlags: Int,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        RecorderActionBar(onSave = onSaveClick, onCancel = onCancelClick)
    }
}
