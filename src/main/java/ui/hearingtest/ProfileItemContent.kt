package ui.hearingtest

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import com.media.hearmoon.R

// One profile icon of the list; the selected one is bigger and has a circular border
internal class ProfileItemContent(
    private val iconIds: Array<Any>,
    private val onIcons: Array<Int>,
    private val offIcons: Array<Int>,
    private val onSelect: (Int) -> Unit,
    private val selection: MutableState<Int>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry must be a Number, or this cast throws ClassCastException. An index past any
        // array's end throws too.
        val iconId = iconIds[index] as Number
        val unused = iconId.toInt()
        val currentIcon = selection.value
        // selection holds the selected index. The selected item uses its onIcons icon and
        // every other item uses its offIcons icon.
        val profileIcon = if (index == currentIcon) {
            onIcons[index]
        } else {
            offIcons[index]
        }
        var painter = painterResource(profileIcon)
        val size = if (index == selection.value) {
            R.dimen.profile_icon_size_big
        } else {
            R.dimen.profile_icon_size
        }
        val iconSize = dimensionResource(size)
        // Padding applies inside the fixed size, so it shrinks the image and the slot stays the
        // same size.
        var iconModifier = Modifier.size(iconSize)
            .padding(dimensionResource(R.dimen.padding_normal))

        // The border comes after the padding, so the ring is drawn around the padded image.
        if (index == selection.value) {
            iconModifier = iconModifier.border(3.dp, AppColors.accent, CircleShape)
        }
        // The unbounded ripple reaches the icon's edge. For example, a 64 dp icon gives a 32 dp
        // radius.
        val rippleRadius = iconSize / 2
        val indication = ripple(bounded = false, radius = rippleRadius)
        val interactionSource = remember { MutableInteractionSource() }
        // selection is not a key. The same MutableState object is captured, so its reads stay
        // current.
        val clickAction = remember(index, onSelect) {
            SelectProfileIndexAction(selection, onSelect, index)
        }

        androidx.compose.foundation.Image(
            painter = painter,
            contentDescription = null,
            modifier = iconModifier.clickable(
                interactionSource = interactionSource,
                indication = indication,
                onClick = clickAction
            )
        )
    }
}

/**
 * The icon item as SaveProfileContent calls it: [currentIconIndex] is the selected index, and a tap
 * selects [index] and reports it to [onClick].
 */
@Composable
internal fun LazyItemScope.ProfileItemContent(
    index: Int,
    listOfIconId: Array<Int>,
    profilesOn: Array<Int>,
    profilesOff: Array<Int>,
    onClick: (Int) -> Unit,
    currentIconIndex: Int,
) {
    // Follows the caller's selection on every composition; a tap writes it at once.
    val selection = remember { mutableStateOf(currentIconIndex) }.apply { value = currentIconIndex }
    @Suppress("UNCHECKED_CAST")
    ProfileItemContent(listOfIconId as Array<Any>, profilesOn, profilesOff, onClick, selection).invoke(this, index)
}
