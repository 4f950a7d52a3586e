/*
 * Reusable Compose building blocks for a settings screen: a shared switch, icon tile, title text
 * and spacer, plus row layouts that combine them. Every row takes the icon, title and current
 * state from its caller and reports user actions through callbacks, so none of these composables
 * holds state of its own. A change appears only after the caller passes new values and the row
 * recomposes. Sizes and corners come from dimension resources, and colours come from AppColors.
 */
package app.settings.listeners

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import com.media.hearmoon.R

/**
 * Draws the Material switch with the app palette. The thumb has the same colour in both states, so
 * only the track shows whether the switch is on.
 */
@Composable
fun SettingsSwitch(checked: Boolean, onCheckedChanged: (Boolean) -> Unit) {
    Box {
        // The callback goes in by position as Switch's second parameter. checkedTrackAlpha of 1f
        // draws the checked track fully opaque rather than at Material's reduced default alpha.
        Switch(
            checked = checked, onCheckedChanged,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppColors.textPrimary,
                checkedTrackColor = AppColors.switchCheckedTrack,
                checkedTrackAlpha = 1f,
                uncheckedThumbColor = AppColors.textPrimary,
                uncheckedTrackColor = AppColors.switchUncheckedTrack,
            ),
        )
    }
}
/**
 * Draws one selectable box with a centred label. The click callback takes no argument, so the
 * caller decides what a click selects and supplies the matching border and background colours.
 */
@Composable
fun SettingsCheckBox(title: String, borderColor: Color, backgroundColor: Color, onCheckBoxClick: () -> Unit) {
    // The border and the background share the same 12dp rounded shape, so the outline follows the
    // filled area. Clicks are accepted anywhere in the full-width box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.check_box_settings_h))
            .border(
                1.dp,
                borderColor,
                shape = RoundedCornerShape(12.dp)
            )
            .background(
                backgroundColor,
                shape = RoundedCornerShape(12.dp)
            )
            .then(
                Modifier.clickable {
                    onCheckBoxClick.invoke()
                }
            ),
        contentAlignment = Alignment.Center,

        ) {
        // The text size is read as a Dp and its number is reused as sp. For example, a 14dp
        // resource becomes 14.sp, so the text does not follow the dp-to-sp scaling that a user
        // font setting applies.
        Text(
            text = title,
            modifier = Modifier.padding(dimensionResource(R.dimen.padding_normal)),
            color = AppColors.textPrimary,
            fontSize = dimensionResource(R.dimen.text_size_normal).value.sp
        )
    }
}

/**
 * Gives a vertical gap of padding_big height for spacing rows in a column.
 */
@Composable
fun SettingsSpacer() {
    Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_big)))
}

@Composable
fun SettingsIcon(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    checked: Boolean = false,
    premium: Boolean = false
) {
    // The tint depends only on checked. The background depends on both checked and premium.
    val iconColor = if (checked) AppColors.iconTintOn else AppColors.iconTintOff
    // items marked as premium use their own pair of background colours
    val backColor = if (premium) {
        if (checked) AppColors.premiumIconBackOn else AppColors.premiumIconBackOff
    } else {
        if (checked) AppColors.iconBackOn else AppColors.iconBackOff
    }
    // The caller's modifier comes first in the chain, ahead of the fixed size and rounded
    // background.
    Box(
        modifier = modifier
            .size(dimensionResource(R.dimen.icon_settings_back_size))
            .background(
                backColor, shape = RoundedCornerShape(
                    dimensionResource(R.dimen.corner_icon_back_settings)
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The image has a null content description, so accessibility services treat it as
        // decorative.
        Image(painter = painterResource(iconRes), contentDescription = null, colorFilter = ColorFilter.tint(iconColor))
    }
}

/**
 * Shows a single-line title in one of two styles. When bold is true, the textSize argument is
 * ignored and text_size_big is used instead.
 */
@Composable
fun SettingsTitle(
    title: String,
    bold: Boolean = false,
    @DimenRes textSize: Int = R.dimen.text_size_normal
) {
    // In the bold style the TextStyle has no colour, so the premiumTitle colour passed to Text
    // applies. In the plain style Text gets Color.Unspecified and falls back to the textPrimary
    // colour set in the style.
    val titleStyle: TextStyle = if(bold) {
        TextStyle(fontWeight = FontWeight.Bold, fontSize = dimensionResource(R.dimen.text_size_big).value.sp)
    }else TextStyle(color = AppColors.textPrimary, fontSize = dimensionResource(textSize).value.sp)
    Text(
        text = title,
        color = if (bold) AppColors.premiumTitle else Color.Unspecified,
        maxLines = 1,
        style = titleStyle
    )
}

/**
 * Shows a standard row with an icon, a title and an optional switch. The single checked value
 * drives both the icon colours and the switch, so they never disagree. When showSwitch is false,
 * nothing calls onCheckedChange and the row itself does not respond to taps.
 */
@Composable
fun SettingsItem(
    @DrawableRes iconRes: Int,
    title: String,
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit = {},
    showSwitch: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.item_settings_h))
            .background(
                AppColors.itemBackground,
                shape = RoundedCornerShape(dimensionResource(R.dimen.corner_item_settings))
            )
            .padding(
                start = dimensionResource(R.dimen.padding_small),
                end = dimensionResource(R.dimen.padding_small)
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // premium is left false here, so the plain iconBackOn or iconBackOff background is used.
        SettingsIcon(iconRes = iconRes, checked = checked)
        // weight(1f) gives the title all the width the icon and switch leave free, which pushes
        // the switch to the end of the row.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(dimensionResource(R.dimen.padding_big)),
            contentAlignment = Alignment.CenterStart
        ) {
            SettingsTitle(title = title, bold = false)
        }
        if (showSwitch) {
            SettingsSwitch(checked = checked, onCheckedChanged = onCheckedChange)
        }
    }
}

/**
 * Shows a premium row with a gradient background, a bold title, a dimmed subtitle and a switch
 * that is always shown. When clickable is true, the row also calls onClick, separately from the
 * switch's onCheckedChange.
 */
@Composable
fun SettingsItemPremium(
    @DrawableRes iconRes: Int,
    title: String,
    backgroundBrush: Brush,
    subtitle: String = "",
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit = {},
    clickable: Boolean = false,
    onClick: () -> Unit = {},
) {
    // This modifier chain is built once and shared by both branches below.
    val modifier = Modifier
        .fillMaxWidth()
        .height(dimensionResource(R.dimen.item_settings_h))
        .background(
            backgroundBrush,
            shape = RoundedCornerShape(dimensionResource(R.dimen.corner_item_settings))
        )
        .padding(
            start = dimensionResource(R.dimen.padding_small),
            end = dimensionResource(R.dimen.padding_small)
        )
    // The clickable modifier comes after the padding, so its ripple and touch area sit inside the
    // horizontal padding_small. In SettingsItemWithArrow, by contrast, clickable comes before the
    // padding and the whole row responds.
    val clickableModifier = if (clickable) {
        Modifier
            .then(modifier)
            .then(
                Modifier.clickable { onClick() }
            )
    }else {
        Modifier
            .then(modifier)
    }
    Row(
        modifier = clickableModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // premium = true picks the premium background pair, and checked picks on or off within that
        // pair.
        SettingsIcon(iconRes = iconRes, checked = checked, premium = true)
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(dimensionResource(R.dimen.padding_big)),
            contentAlignment = Alignment.CenterStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                // bold = true selects text_size_big and the premiumTitle colour.
                SettingsTitle(title = title, bold = true)
                // The subtitle Text is always composed, even when it is the empty default, and it
                // uses premiumTitle at half alpha.
                Text(
                    text = subtitle,
                    color = AppColors.premiumTitle.copy(alpha = 0.5f),
                    fontSize = dimensionResource(R.dimen.text_size_middle).value.sp
                )
            }
        }
        SettingsSwitch(checked = checked, onCheckedChanged = onCheckedChange)
    }
}

/**
 * Shows a navigation-style row that calls onItemClick when tapped anywhere on it, with a right
 * arrow at the end. SettingsIcon is called with its defaults, so the icon always uses the
 * unchecked, non-premium colours.
 */
@Composable
fun SettingsItemWithArrow(
    @DrawableRes iconRes: Int,
    title: String,
    subtitle: String = "",
    onItemClick: () -> Unit,
    showSubtitle: Boolean = false
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.item_settings_h))
            .background(
                AppColors.itemBackground,
                shape = RoundedCornerShape(dimensionResource(R.dimen.corner_item_settings))
            )
            .then(
                Modifier.clickable { onItemClick.invoke() }
            )
            .padding(
                start = dimensionResource(R.dimen.padding_small),
                end = dimensionResource(R.dimen.padding_small)
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        SettingsIcon(iconRes = iconRes)
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(dimensionResource(R.dimen.padding_big)),
            contentAlignment = Alignment.CenterStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                // With a subtitle, the title uses SettingsTitle at text_size_normal and is limited
                // to one line. Without one, the title is drawn directly at text_size_big with no
                // line limit, so a lone title appears larger.
                if(showSubtitle) {
                    SettingsTitle(title = title, bold = false)
                }else Text(
                    text = title,
                    color = AppColors.textPrimary,
                    fontSize = dimensionResource(R.dimen.text_size_big).value.sp
                )
                // The subtitle is skipped entirely when showSubtitle is false, even if a subtitle
                // string was passed.
                if(showSubtitle) Text(
                    text = subtitle,
                    color = AppColors.textPrimary.copy(alpha = 0.5f),
                    fontSize = dimensionResource(R.dimen.text_size_middle).value.sp
                )
            }
        }
        // The arrow has extra end padding of padding_item_offset and is tinted with the text
        // colour.
        Icon(
            painter = painterResource(R.drawable.svg_arrow_right),
            contentDescription = "",
            modifier = Modifier.padding(
                end = dimensionResource(R.dimen.padding_item_offset)
            ),
            tint = AppColors.textPrimary
        )
    }
}

/**
 * Shows a titled panel with four side-by-side options, of which at most one is highlighted by
 * matching selectedId. checkBoxesIds and checkBoxesTexts run in parallel: texts are string
 * resource IDs shown in upper case. Only indices 0 to 3 are read, so each array needs at least
 * four entries; shorter arrays throw an index exception and extra entries are ignored. A click
 * reports the option's id, not its index, and the highlight moves only when the caller passes the
 * new selectedId back in.
 */
@Composable
fun SettingsItemWithCheckBoxes(
    @DrawableRes iconRes: Int,
    title: String,
    selectedId: Int = 0,
    onCheckBoxClick: (Int) -> Unit,
    checkBoxesIds: Array<Int>,
    checkBoxesTexts: Array<Int>
) {
    // The selected border and the selected fill use the same colour, so a chosen box appears as a
    // solid block. An unselected box shows only its outline over a transparent fill.
    val checkBoxBorderSelectedColor = AppColors.checkBoxSelected
    val checkBoxBorderColor = AppColors.checkBoxBorder
    val checkBoxSelectedColor = AppColors.checkBoxSelected
    val checkBoxColor = Color.Transparent
    // Both padding calls are applied, so the bottom edge gets padding_small twice.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                AppColors.checkBoxesItemBackground, shape =
                RoundedCornerShape(dimensionResource(R.dimen.corner_item_settings))
            )
            .padding(dimensionResource(R.dimen.padding_small))
            .padding(bottom = dimensionResource(R.dimen.padding_small)),
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This tile duplicates the SettingsIcon layout but uses itemBackground and no tint
            // filter, so the drawable keeps its own colours.
            Box(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.icon_settings_back_size))
                    .background(
                        AppColors.itemBackground, shape = RoundedCornerShape(
                            dimensionResource(R.dimen.corner_icon_back_settings)
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                Image(painter = painterResource(iconRes), contentDescription = null)
            }
            // This box and the header box after it both use weight(1f), so they split the width
            // left after the icon evenly.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(dimensionResource(R.dimen.padding_big)),
                contentAlignment = Alignment.CenterStart
            ) {
                SettingsTitle(title = title, bold = false)
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(dimensionResource(R.dimen.padding_big)),
                contentAlignment = Alignment.CenterStart
            ) {
                // If selectedId is not among checkBoxesIds, the header falls back to the first text
                // while no box below is highlighted. checkBoxesTexts must not be empty.
                val index = checkBoxesIds.indexOf(selectedId).takeIf { it >= 0 } ?: 0
                // The header repeats the current option's label, upper-cased and at 0.2 alpha, at
                // a fixed 16.sp rather than a dimension resource.
                Text(
                    text = stringResource(checkBoxesTexts[index]).uppercase(),
                    color = AppColors.textPrimary.copy(alpha = 0.2f),
                    fontSize = 16.sp
                )
            }
        }
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.padding_normal))
        )
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start
            ) {
                // The four boxes have weight 1 and the three spacers weight 0.1, out of a total of
                // 4.3. Each box therefore gets about 23.3% of the row width and each gap about
                // 2.3%.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    SettingsCheckBox(
                        title = stringResource(checkBoxesTexts[0]).uppercase(),
                        borderColor = if (selectedId == checkBoxesIds[0]) checkBoxBorderSelectedColor else checkBoxBorderColor,
                        backgroundColor = if (selectedId == checkBoxesIds[0]) checkBoxSelectedColor else checkBoxColor,
                        onCheckBoxClick = { onCheckBoxClick(checkBoxesIds[0]) }
                    )
                }
                Spacer(modifier = Modifier.weight(0.1f))
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    SettingsCheckBox(
                        title = stringResource(checkBoxesTexts[1]).uppercase(),
                        borderColor = if (selectedId == checkBoxesIds[1]) checkBoxBorderSelectedColor else checkBoxBorderColor,
                        backgroundColor = if (selectedId == checkBoxesIds[1]) checkBoxSelectedColor else checkBoxColor,
                        onCheckBoxClick = { onCheckBoxClick(checkBoxesIds[1]) }
                    )
                }
                Spacer(modifier = Modifier.weight(0.1f))
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    SettingsCheckBox(
                        title = stringResource(checkBoxesTexts[2]).uppercase(),
                        borderColor = if (selectedId == checkBoxesIds[2]) checkBoxBorderSelectedColor else checkBoxBorderColor,
                        backgroundColor = if (selectedId == checkBoxesIds[2]) checkBoxSelectedColor else checkBoxColor,
                        onCheckBoxClick = { onCheckBoxClick(checkBoxesIds[2]) }
                    )
                }
                Spacer(modifier = Modifier.weight(0.1f))
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    SettingsCheckBox(
                        title = stringResource(checkBoxesTexts[3]).uppercase(),
                        borderColor = if (selectedId == checkBoxesIds[3]) checkBoxBorderSelectedColor else checkBoxBorderColor,
                        backgroundColor = if (selectedId == checkBoxesIds[3]) checkBoxSelectedColor else checkBoxColor,
                        onCheckBoxClick = { onCheckBoxClick(checkBoxesIds[3]) }
                    )
                }
            }
        }
    }
}
