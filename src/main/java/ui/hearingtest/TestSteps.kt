/*
 * Draws the hearing-test progress indicator: eight frequency steps laid out as two rows of four,
 * each showing a frequency label above a marker image. TestSteps takes the step numbers from
 * freqStepsList and hands each one, together with currentStep, to ItemFreqStep. ItemFreqStep
 * highlights only the entry whose step equals currentStep. The reversed flag mirrors both the
 * background gradient and the row alignment.
 */
package ui.hearingtest

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.hearing.AppUtils
import app.theme.AppColors
import com.media.hearmoon.R

/**
 * Renders one step. The step number is one-based and indexes AppUtils.frequencyLabels.
 */
@Composable
fun ItemFreqStep(step: Int, currentStep: Int) {
    Column(
        modifier = Modifier.padding(4.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.width(dimensionResource(R.dimen.hearing_test_indicator_text_size)),
            contentAlignment = Alignment.Center,
        ) {
            // Step 1 reads frequencyLabels[0]. A step of 0, or one above the label count, throws.
            // Only the current step is drawn in full primary colour; every other step uses 40%
            // alpha.
            Text(
                text = AppUtils.frequencyLabels[step - 1],
                color = if (step == currentStep) AppColors.primary else AppColors.primary.copy(
                    alpha = 0.4f
                ),
                fontSize = 10.sp,
                maxLines = 1
            )
        }
        Box(
            modifier = Modifier.width(dimensionResource(R.dimen.hearing_test_indicator_size)),
            contentAlignment = Alignment.Center
        ) {
            // The same equality test picks the current or empty drawable, so steps before and
            // after the current one look identical.
            Image(
                painter = painterResource(
                    id = if (step == currentStep) R.drawable.svg_test_step_current else R.drawable.svg_test_step_empty
                ),
                contentDescription = null,
                modifier = Modifier.padding(
                    top = dimensionResource(
                        id = R.dimen.padding_small
                    )
                )
            )
        }
    }
}

@Composable
fun TestSteps(reversed: Boolean, freqStepsList: List<Int>, currentStep: Int) {
    // With reversed false, the background colour sits on the left and fades to transparent on the
    // right; reversed swaps the two ends.
    val directionGradient = Brush.horizontalGradient(
        colors = listOf(
            if (reversed) Color.Transparent else AppColors.stepsBackground,
            if (reversed) AppColors.stepsBackground else Color.Transparent
        )
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                directionGradient,
                androidx.compose.foundation.shape.RoundedCornerShape(28.dp)
            )
    ) {
        Column(
            modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_big)),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // When reversed, the items are packed against the right edge, matching the mirrored
            // gradient.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if (reversed) Arrangement.End else Arrangement.Start
            ) {
                // subList(0, 4) and subList(4, 8) need at least eight entries, or they throw
                // IndexOutOfBoundsException. Entries past the eighth are never shown. Each entry's
                // value, not its position, becomes the step number.
                freqStepsList.subList(0, 4).forEach { freq ->
                    ItemFreqStep(freq, currentStep)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if (reversed) Arrangement.End else Arrangement.Start
            ) {
                // The second row shows entries five to eight.
                freqStepsList.subList(4, 8).forEach { freq ->
                    ItemFreqStep(freq, currentStep)
                }
            }
        }
    }
}
