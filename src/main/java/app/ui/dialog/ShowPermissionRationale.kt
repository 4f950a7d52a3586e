package app.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.common.HearmoonDialog
import com.media.hearmoon.R

/** Asks before the hearing aid starts: it plays the microphone into the headphones. */
@Composable
fun ShowPermissionRationale(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    HearmoonDialog(
        dismiss = onDismiss,
        action = onConfirm,
        neutral = onDismiss,
        title = stringResource(R.string.hearing_aid_start_title),
        message = stringResource(R.string.hearing_aid_start_message),
        actionText = stringResource(R.string.hearing_aid_start),
        neutralText = stringResource(R.string.recorder_cancel)
    )
}
