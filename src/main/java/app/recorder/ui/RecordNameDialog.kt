/*
 * Shows the dialog that names a recording before it is saved. It holds a bold title, a single-line
 * text field whose placeholder shows the default name, and a row of save and cancel buttons of
 * equal width. The typed text lives in one remembered state object, shared by the field's change
 * setter and the save action; the save action also receives the default name and onSave. Both the
 * cancel button and dismissing the dialog call onCancel.
 */
package app.recorder.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.theme.AppColors
import com.media.hearmoon.R
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Asks for the record's name; a blank name saves the record under the default one.
 */
@Composable
fun RecordNameDialog(
    defaultName: Ref.ObjectRef<String>,
    onSave: (String) -> Unit,
    onCancel: () -> Unit
) {
    // remember keeps the typed text across recompositions. It starts empty, so the placeholder
    // shows the default name until the user types.
    val text = remember { mutableStateOf("") }
    // Dialog calls onDismissRequest on Back or a tap outside, so both act exactly like the cancel
    // button.
    Dialog(onDismissRequest = onCancel) {
        Column(
            modifier = Modifier
                .background(AppColors.timerBackground, RoundedCornerShape(dimensionResource(id = R.dimen.corner_item_recorder)))
                .padding(dimensionResource(id = R.dimen.padding_item_offset))
        ) {
            Text(
                text = stringResource(id = R.string.recorder_record_name),
                color = AppColors.timerText,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_big)))
            // TextChangeSetter and DefaultedTextSubmitAction get the same state object, so the
            // save action sees whatever the field last stored.
            TextField(
                value = text.value,
                onValueChange = TextChangeSetter(text),
                placeholder = { Text(text = defaultName.element) },
                singleLine = true
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_big)))
            RecorderActionBar(
                onSave = DefaultedTextSubmitAction(defaultName, onSave, text),
                onCancel = onCancel
            )
        }
    }
}

/**
 * The name dialog's buttons: save first, cancel second.
 */
@Composable
fun RecorderActionBar(
    onSave: () -> Unit,
    onCancel: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) on both buttons splits the width left after the spacer evenly. In a 300 px
        // row with a 20 px spacer, each button gets 140 px.
        RecorderActionButton(Modifier.weight(1f), stringResource(id = R.string.recorder_save), onSave)
        Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.padding_normal)))
        RecorderActionButton(Modifier.weight(1f), stringResource(id = R.string.recorder_cancel), onCancel)
    }
}

@Composable
private fun RecorderActionButton(modifier: Modifier, label: String, onClick: () -> Unit) {
    // The fixed 48 dp height gives both buttons the same touch target whatever their label length.
    Box(
        modifier = modifier
            .height(48.dp)
            .background(AppColors.recorderButtonBackground, RoundedCornerShape(dimensionResource(id = R.dimen.corner_item_recorder)))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // uppercase(Locale.ROOT) gives the same capitals on every device locale, so the Turkish
        // dotted i rule, for example, never changes a label.
        Text(text = label.uppercase(Locale.ROOT), color = AppColors.recorderStateText)
    }
}
