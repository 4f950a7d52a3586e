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
    private val testInProgress: Array<Any>,
    private val receivedFlag: Array<Int>,
    private val testName: Array<Int>,
    private val selectedIndexState: (Int) -> Unit,
    private val testCompleted: MutableState<Int>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry must be a Number, or this cast throws ClassCastException. An index past any
        // array's end throws too.
        val testValue = testInProgress[index] as Number
        val unused = testValue.toInt()
        val currentIcon = testCompleted.value
        // testCompleted holds the selected index. The selected item uses its receivedFlag icon and
        // every other item uses its testName icon.
        val profileIcon = if (index == currentIcon) {
            receivedFlag[index]
        } else {
            testName[index]
        }
        var painter = painterResource(profileIcon)
        val size = if (index == testCompleted.value) {
            R.dimen.profile_icon_size_big
        } else {
            R.dimen.profile_icon_size
        }
        val size2 = dimensionResource(size)
        // Padding applies inside the fixed size, so it shrinks the image and the slot stays the
        // same size.
        var mainContent = Modifier.size(size2)
            .padding(dimensionResource(R.dimen.padding_normal))

        // The border comes after the padding, so the ring is drawn around the padded image.
        if (index == testCompleted.value) {
            mainContent = mainContent.border(3.dp, AppColors.accent, CircleShape)
        }
        // The unbounded ripple reaches the icon's edge. For example, a 64 dp icon gives a 32 dp
        // radius.
        val currentIcon1 = size2 / 2
        val indication = ripple(bounded = false, radius = currentIcon1)
        val interactionSource = remember { MutableInteractionSource() }
        // testCompleted is not a key. The same MutableState object is captured, so its reads stay
        // current.
        val clickAction = remember(index, selectedIndexState) {
            SelectProfileIndexAction(testCompleted, selectedIndexState, index)
        }

        val finalModifier = mainContent

        androidx.compose.foundation.Image(
            painter = painter,
            contentDescription = null,
            modifier = finalModifier.clickable(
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
