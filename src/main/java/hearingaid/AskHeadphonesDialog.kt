package hearingaid

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.common.HearmoonDialog
import com.media.hearmoon.R

/**
 * Tells the user to connect headphones first. OK, tapping outside and back all close it through
 * onDismiss; the dialog's second button has no label and does nothing.
 */
@Composable
fun AskHeadphonesDialog(onDismiss: () -> Unit) {
    HearmoonDialog(
        dismiss = onDismiss,
        action = onDismiss,
        title = stringResource(R.string.ask_headphones_title),
        message = stringResource(R.string.ask_headphones_message),
        actionText = stringResource(R.string.ok),
    )
}
