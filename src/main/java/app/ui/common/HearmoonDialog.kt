/*
 * Shows a Material alert dialog with a bold title, a message and two uppercased text buttons, with
 * all text sized from one dimension resource. The confirm button calls action, the button in the
 * dismiss slot calls neutral, and a back press or outside tap calls dismiss. None of these hides
 * the dialog by itself: the caller must stop composing it.
 */
package app.ui.common

import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import com.media.hearmoon.R

/**
 * Every parameter has a default, so callers pass only what they use; button labels are uppercased,
 * so "ok" shows as "OK".
 */
@Composable
internal fun HearmoonDialog(
    dismiss: () -> Unit = {},
    action: () -> Unit = {},
    neutral: () -> Unit = {},
    title: String = "",
    message: String = "",
    actionText: String = "",
    neutralText: String = ""
) {
    // The dimension resource is read as Dp and its raw number is reused as sp, so a resource of
    // 16dp yields 16.sp text.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(
                onClick = { action() },
                colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent, contentColor = Color.Black),
                content = { Text(text = actionText.uppercase(), color = AppColors.DialogConfirmText, fontSize = dimensionResource(id = R.dimen.text_size_dialog).value.sp) }
            )
        },
        dismissButton = {
            TextButton(
                onClick = { neutral() },
                colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent, contentColor = Color.Black),
                content = { Text(text = neutralText.uppercase(), color = AppColors.DialogDismissText, fontSize = dimensionResource(id = R.dimen.text_size_dialog).value.sp) }
            )
        },
        title = { Text(text = title, color = AppColors.DialogText, fontSize = dimensionResource(id = R.dimen.text_size_dialog).value.sp, fontWeight = FontWeight.Bold) },
        text = { Text(text = message, color = AppColors.DialogText, fontSize = dimensionResource(id = R.dimen.text_size_dialog).value.sp) })
}
