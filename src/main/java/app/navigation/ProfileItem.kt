/*
 * Draws one entry of a profile list: a rounded card with the profile's icon, name and creation
 * date, a check box that mirrors the selection, and under it a panel of compare and delete actions
 * that can fold open and shut. The caller owns selection and passes it in as `selected`, and only
 * ProfileItem keeps local state, the `expanded` flag. Any tap on the card or its check box reports
 * the profile to the caller, but it toggles the panel only when the item is already selected and
 * not locked. OptionsItem draws that panel in a speech-bubble clip and passes its two taps
 * straight to the callbacks given to ProfileItem.
 */
package app.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.hearing.AppUtils
import app.ui.common.CustomCheckBox
import com.media.hearmoon.R
import app.model.Profile
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * `expanded` lives in `remember`, so it survives recomposition but not a configuration change.
 * Deselecting from outside does not reset it.
 */
@Composable
fun ProfileItem(
    selected: Boolean,
    profile: Profile,
    onProfileItemClick: (profile: Profile) -> Unit,
    onCompareClick: () -> Unit,
    onDeleteClick: () -> Unit,
    locked: Boolean = false,
    canCompare: Boolean = true
) {
    var expanded by remember { mutableStateOf(false) }

    // `selected` is the value from the current composition. On an unselected item, the first tap
    // only reports the profile. Once the caller marks it selected, the second tap opens the panel
    // and a third tap closes it.
    val onItemClick = {
        onProfileItemClick(profile)
        if (selected && !locked) {
            expanded = !expanded
        }
    }
    // Holds drawable ids, indexed below by `profile.iconIndex`.
    val profileIcons = AppUtils.profileIcons
    // The card's second line is this label, a space, then the formatted date.
    val created = stringResource(R.string.created)
    // The date is formatted with a fixed day/month/year pattern, with two-digit day and month and
    // a four-digit year; createdAt is in seconds. A new formatter is built on each recomposition.
    val createdDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(profile.createdAt * 1000)
    Column(
        verticalArrangement = Arrangement.Top
    ) {
        // Modifier order matters here. `clickable` comes first, so the outer padding is also
        // tappable. The background and border come after that padding, so the margin stays clear.
        // The bottom margin is 0 so the options panel sits directly under the card.
        Row(
            modifier = Modifier
                .clickable(onClick = onItemClick)
                .padding(
                    start = dimensionResource(id = R.dimen.padding_big),
                    top = dimensionResource(id = R.dimen.padding_big),
                    end = dimensionResource(id = R.dimen.padding_big),
                    bottom = 0.dp
                )
                .fillMaxWidth()
                .background(AppColors.itemBackground, RoundedCornerShape(dimensionResource(id = R.dimen.corner_main)))
                .then(
                    if (selected) {
                        // This uses the same corner shape as the background, so the outline
                        // follows the fill exactly.
                        Modifier.border(
                            1.dp,
                            AppColors.selectedBorder,
                            RoundedCornerShape(dimensionResource(id = R.dimen.corner_main))
                        )
                    } else {
                        Modifier
                    }
                )
                .padding(dimensionResource(id = R.dimen.padding_item_offset)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // When the item is not selected, the icon is dimmed to 40% alpha.
            Icon(
                painter = painterResource(
                    // Falls back to the first icon when the index is past the end of the list
                    id = if (profile.iconIndex < profileIcons.size) profileIcons[profile.iconIndex] else profileIcons[0]
                ),
                contentDescription = "",
                tint = if (selected) AppColors.selectedIcon else AppColors.textColor.copy(alpha = 0.4f)
            )
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                // The name dims with the selection, while the date line below is always dimmed.
                Text(
                    text = profile.name,
                    color = if (selected) AppColors.textColor else AppColors.textColor.copy(alpha = 0.4f)
                )
                Text(
                    text = "$created $createdDate",
                    color = AppColors.textColor.copy(alpha = 0.4f)
                )
            }
            // The new checked value is ignored. Ticking acts exactly like tapping the card, and
            // the box only shows what the caller passes as `selected`.
            CustomCheckBox(
                checked = selected, onCheckedChange = {
                    onItemClick()
                })
        }
        // The panel grows down from its top edge and shrinks back toward it.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(
                expandFrom = Alignment.Top
            ),
            exit = shrinkVertically(
                shrinkTowards = Alignment.Top
            )
        ) {
            // The callbacks pass through unchanged, and the panel does not close itself after
            // either action.
            OptionsItem(
                onCompareClick = onCompareClick,
                onDeleteClick = onDeleteClick,
                canCompare = canCompare
            )
        }

    }
}

// Without canCompare, the compare option is dimmed and not clickable.
@Composable
fun OptionsItem(
    onCompareClick: () -> Unit,
    onDeleteClick: () -> Unit,
    canCompare: Boolean
) {
    // The clip comes before the background, so the fill takes the bubble outline. Content starts
    // 36 dp below the top edge, which is more than the 24 dp arrow height given to the shape.
    Row(
        modifier = Modifier
            .padding(
                start = dimensionResource(id = R.dimen.padding_big),
                top = 0.dp,
                end = dimensionResource(id = R.dimen.padding_big),
                bottom = dimensionResource(id = R.dimen.padding_big)
            )
            .fillMaxWidth()
            .clip(
                SpeechBubbleShape(
                    arrowWidth = 12.dp,
                    arrowHeight = 24.dp,
                    cornerRadius = dimensionResource(id = R.dimen.corner_main)
                )
            )
            .background(AppColors.optionsBackground)
            .padding(
                start = dimensionResource(id = R.dimen.padding_item_offset),
                top = 36.dp,
                end = dimensionResource(id = R.dimen.padding_item_offset),
                bottom = dimensionResource(id = R.dimen.padding_item_offset)
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Both action columns have weight 1f, so they split the width evenly on either side of the
        // 1 dp divider.
        Column(
            modifier = Modifier.weight(1f).then(
                if (canCompare) {
                    Modifier.clickable(
                        onClick = onCompareClick
                    )
                } else {
                    Modifier
                }
            ), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painterResource(
                    id = R.drawable.svg_compare
                ),
                contentDescription = "",
                tint = if (!canCompare) AppColors.textColor.copy(alpha = 0.5f) else AppColors.textColor
            )
            Text(
                text = stringResource(id = R.string.compare_profile).uppercase(),
                color = if (!canCompare) AppColors.textColor.copy(alpha = 0.5f) else AppColors.textColor
            )
        }
        // This is a thin vertical divider, 56 dp tall, at 20% alpha.
        Spacer(
            modifier = Modifier
                .width(1.dp)
                .height(56.dp)
                .background(color = AppColors.textColor.copy(alpha = 0.2f))
        )
        // Delete is always clickable and calls `onDeleteClick` directly, with no confirmation step
        // in this composable. Unlike the compare side, it uses the material3 Icon and Text.
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(
                    onClick = onDeleteClick
                ), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            androidx.compose.material3.Icon(
                painter = painterResource(
                    id = R.drawable.svg_delete
                ),
                contentDescription = "",
                tint = AppColors.textColor
            )
            androidx.compose.material3.Text(
                text = stringResource(id = R.string.confirm_delete_profile).uppercase(),
                color = AppColors.textColor
            )
        }

    }
}
