/*
 * Shows a modal bottom sheet before the hearing test starts. It holds a centred upper-case title
 * with a close button over it, a faded sub-title and a start button. Swiping or tapping outside
 * the sheet and pressing the close icon all call the same onDismissRequest. The start button calls
 * only startHearingTest, so the caller has to hide the sheet itself if it should close when the
 * test begins.
 */
package ui.hearingtest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import app.ui.common.BigButton
import com.media.hearmoon.R
import java.util.Locale

/**
 * Holds no state: the caller shows the sheet by composing this function and hides it by leaving it
 * out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetBeforeHT(
    onDismissRequest: () -> Unit,
    startHearingTest: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        containerColor = AppColors.bottomSheetBackground
    ) {
        // Locale.ROOT makes the upper-casing the same on every device, so a device locale such as
        // Turkish cannot change how "i" is converted.
        val title =
            stringResource(R.string.new_test).uppercase(Locale.ROOT)
        val subTitle: String =
            stringResource(R.string.quick_test).uppercase(Locale.ROOT)
        // The side padding comes from a dimension resource, while the 56.dp bottom gap is fixed.
        Column(
            modifier = Modifier.padding(
                start = dimensionResource(R.dimen.padding_item_offset),
                top = 0.dp,
                end = dimensionResource(R.dimen.padding_item_offset),
                bottom = 56.dp,
            ),
            verticalArrangement = Arrangement.Top,
        ) {
            // Both full-width boxes sit on top of each other in one Box, so the title stays
            // centred across the whole width and is not pushed aside by the icon. The icon,
            // composed later, is drawn above it at the end.
            Box(modifier = Modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = title,
                        color = AppColors.textColor,
                        textAlign = TextAlign.Center,
                    )
                }

                // Close icon, end-aligned over the title
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    IconButton(
                        onClick = onDismissRequest,
                    ) {
                        // With a null contentDescription, screen readers get no label for this
                        // button.
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = null,
                        )
                    }
                }
            }

            // Sub-title label
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_big_double)))

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The text keeps its colour at 30% opacity. The font size reuses the
                    // resource's dp number as sp, so a 12dp resource becomes 12.sp and follows the
                    // user's font scale.
                    Text(
                        text = subTitle,
                        color = AppColors.textColor.copy(alpha = 0.30f),
                        fontSize = dimensionResource(R.dimen.text_size_small).value.sp,
                    )
                }

                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))

                // Only starts the test and does not dismiss the sheet.
                BigButton(
                    onClick = {
                        startHearingTest()
                    },
                    text = stringResource(R.string.btn_start_test),
                )
            }
        }
    }
}
