/*
 * Renders one saved recording as a list row, with an expandable panel of actions underneath.
 * Tapping a row plays the recording, or in selection mode toggles it as the selected one. The
 * caller owns the selection as a single uid and sends changes back through onSelectChange.
 * RecordItem copies that uid into a local flag that drives the AnimatedVisibility panel.
 * OptionsItem supplies that panel, and each of its actions also clears the selection.
 */
package app.recorder.ui

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.navigation.SpeechBubbleShape
import app.theme.AppColors
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import com.media.hearmoon.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Draws a drawable inside a fixed-size rounded square. isActive switches both the tint and the
 * background between the active and inactive theme colors.
 */
@Composable
fun RecordIcon(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    isActive: Boolean = false
) {
    val iconColor = if (isActive) AppColors.iconActive else AppColors.iconInactive
    val backgroundColor = if (isActive) AppColors.iconBackgroundActive else AppColors.iconBackgroundInactive

    Box(
        modifier = modifier
            .size(dimensionResource(R.dimen.icon_settings_back_size))
            .background(backgroundColor, RoundedCornerShape(dimensionResource(R.dimen.corner_icon_back_settings))),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            colorFilter = ColorFilter.tint(iconColor)
        )
    }
}

@Composable
fun RecordItem(
    record: MicRecord,
    onPlayClick: (MicRecord) -> Unit,
    onDeleteClick: (MicRecord) -> Unit = {},
    isSelectionMode: Boolean = false,
    selectedUid: String? = null,
    onSelectChange: (String?) -> Unit = {}
) {
    // This local flag mirrors whether selectedUid equals this record's uid. Because the
    // LaunchedEffect re-runs only when selectedUid changes, the flag updates one frame after the
    // new uid arrives.
    val isSelected = remember { mutableStateOf(false) }
    LaunchedEffect(selectedUid) {
        isSelected.value = selectedUid == record.uid
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.recorder_item_h))
                .background(AppColors.recordItemBackground, RoundedCornerShape(dimensionResource(R.dimen.corner_item_recorder)))
                .clickable {
                    // Outside selection mode a tap only plays the record. In selection mode,
                    // tapping the selected row sends null, which clears the selection. Tapping any
                    // other row sends its uid, which makes it the only selected row.
                    if (!isSelectionMode) onPlayClick(record)
                    else onSelectChange(if (isSelected.value) null else record.uid)
                }
                .padding(dimensionResource(R.dimen.padding_small)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            RecordIcon(iconRes = R.drawable.svg_recorder_record_icon, isActive = false)

            Column(
                modifier = Modifier.weight(1f).padding(
                    start = dimensionResource(R.dimen.padding_big),
                    end = dimensionResource(R.dimen.padding_big)
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = record.title,
                    color = AppColors.textPrimary,
                    fontSize = dimensionResource(R.dimen.text_size_middle).value.sp
                )
                // The date is shown as day/month/year with the device's default locale.
                // SimpleDateFormat.format accepts only a Date or a Number here.
                Text(
                    text = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(record.date),
                    color = AppColors.textPrimary.copy(alpha = 0.25f),
                    fontSize = dimensionResource(R.dimen.text_size_middle).value.sp
                )
            }

            Box(
                modifier = Modifier.weight(1f).padding(
                    start = dimensionResource(R.dimen.padding_big),
                    end = dimensionResource(R.dimen.padding_big)
                ),
                contentAlignment = Alignment.CenterEnd
            ) {
                // record.length is divided by 1000 as milliseconds, and the integer division drops
                // any partial second. For example, 3,725,400 gives 3725 s, then 1 hour, 2 minutes
                // and 5 seconds, displayed as 1:02:05. Hours are not capped, so 90,000 s displays
                // as 25:00:00.
                val totalSeconds = (record.length / 1000).toInt()
                val hours = totalSeconds / 3600
                val minutes = (totalSeconds % 3600) / 60
                val seconds = totalSeconds % 60
                val time = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
                Text(text = time, color = AppColors.textPrimary, fontSize = dimensionResource(R.dimen.text_size_middle).value.sp)
            }
        }

        // The panel needs both conditions. Leaving selection mode hides it even if the selection
        // uid is still set. It expands from and shrinks toward the top edge of the row.
        AnimatedVisibility(
            visible = isSelected.value && isSelectionMode,
            enter = expandVertically(expandFrom = Alignment.Top),
            exit = shrinkVertically(shrinkTowards = Alignment.Top)
        ) {
            // After running its action, each callback sends null, so the panel collapses and no
            // row stays selected.
            OptionsItem(
                onPlay = { onPlayClick(record); onSelectChange(null) },
                onDelete = { onDeleteClick(record); onSelectChange(null) }
            )
        }
    }
}

/**
 * A two-button action panel, Play and Delete, separated by a thin vertical line.
 */
@Composable
fun OptionsItem(
    onPlay: () -> Unit,
    onDelete: () -> Unit
) {
    // The first padding sits outside the clip and acts as an outer margin. The second padding
    // comes after the background, so it insets the buttons inside the shaped area. Its 36.dp top
    // is larger than the other sides.
    Row(
        modifier = Modifier
            .padding(
                start = dimensionResource(R.dimen.padding_big),
                end = dimensionResource(R.dimen.padding_big),
                bottom = dimensionResource(R.dimen.padding_big)
            )
            .fillMaxWidth()
            .clip(SpeechBubbleShape(12.dp, 24.dp, dimensionResource(R.dimen.corner_main)))
            .background(AppColors.optionsBackground)
            .padding(
                start = dimensionResource(R.dimen.padding_item_offset),
                top = 36.dp,
                end = dimensionResource(R.dimen.padding_item_offset),
                bottom = dimensionResource(R.dimen.padding_item_offset)
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) on both columns splits the width evenly. Each whole column, icon plus label,
        // is the tap target.
        Column(
            modifier = Modifier.weight(1f).clickable(onClick = onPlay),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(painter = painterResource(R.drawable.svg_play_record), contentDescription = "", tint = AppColors.textPrimary)
            // Locale.ROOT keeps the uppercase conversion independent of the device's language
            // rules.
            Text(text = stringResource(R.string.play).uppercase(Locale.ROOT), color = AppColors.textPrimary)
        }

        // A 1.dp by 56.dp divider in the primary text color at 20% alpha.
        Spacer(modifier = Modifier.width(1.dp).height(56.dp)
            .background(AppColors.textPrimary.copy(alpha = 0.2f)))

        Column(
            modifier = Modifier.weight(1f).clickable(onClick = onDelete),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(painter = painterResource(R.drawable.svg_delete), contentDescription = "", tint = AppColors.textPrimary)
            Text(text = stringResource(R.string.recorder_delete).uppercase(Locale.ROOT), color = AppColors.textPrimary)
        }
    }
}
