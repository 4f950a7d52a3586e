/*
 * Collects a profile name and a chosen icon index, and passes both with the nav controller to the
 * view model's addNewProfileToList when the save button is pressed. SaveProfileScreen holds the
 * name and selected-icon state. SaveProfileContent shows the text field, a horizontal icon row and
 * the button, and keeps its own highlighted index. Each change of that index launches
 * animateScrollToItemCenter, which uses calculateCenterOffset to centre the chosen icon, scrolling
 * it into view first if it is not laid out yet.
 */
package ui.hearingtest

import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.theme.AppColors
import app.hearing.AppUtils
import app.ui.common.BigButton
import presentation.viewmodel.MainViewModel
import com.media.hearmoon.R
import java.util.Locale

@Composable
fun SaveProfileScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
) {
    var profileName by remember { mutableStateOf("") }
    val profileIconEnable: Array<Int> = AppUtils.profileOnIcons
    val profileIconDisable: Array<Int> = AppUtils.profileOffIcons
    // Starts at 0, matching the initial highlight in SaveProfileContent, so saving without tapping
    // an icon stores index 0.
    var profileIconCurrent by remember { mutableStateOf(0) }

    SaveProfileContent(
        profileName = profileName,
        profileNameChanged = { profileName = it },
        profileIconEnable = profileIconEnable,
        profileIconDisable = profileIconDisable,
        onIconClick = { profileIconCurrent = it },
        onSaveButtonClick = {
            mainViewModel.addNewProfileToList(profileName, profileIconCurrent, navController)
        }
    )
}

@Composable
fun SaveProfileContent(
    profileName: String,
    profileNameChanged: (String) -> Unit,
    profileIconEnable: Array<Int>,
    profileIconDisable: Array<Int>,
    onIconClick: (Int) -> Unit,
    onSaveButtonClick: () -> Unit,
) {
    // Kept apart from the parent's profileIconCurrent. The two stay equal only because the row's
    // onClick sets both; nothing passes the parent's value back down.
    var currentIconIndex by remember { mutableStateOf(0) }

    val listState = rememberLazyListState()
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)

    // Keyed on the index, so it runs once at first composition for icon 0 and again on each
    // change. A change of key cancels a scroll that is still running.
    LaunchedEffect(currentIconIndex) {
        animateScrollToItemCenter(listState, currentIconIndex)
    }

    Column(
        modifier = Modifier
            .padding(dimensionResource(id = R.dimen.padding_screen_offset_big))
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(0.7f),
            verticalArrangement = Arrangement.Top,
        ) {

            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
            ) {
                // Shows only the profileName passed in. Typed text appears only after
                // profileNameChanged updates the caller's state and this recomposes.
                TextField(
                    value = profileName,
                    onValueChange = { profileNameChanged(it) },
                    textStyle = TextStyle(color = AppColors.textPrimary),
                    placeholder = { Text(text = stringResource(id = R.string.profile_name)) },
                    shape = RoundedCornerShape(dimensionResource(id = R.dimen.corner_text_field))
                )
            }
        }

        // Has no weight, so it is measured first. The 0.7 and 0.3 weighted siblings then share the
        // height that remains.
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The 0.20 alpha gives this label a faded look next to the primary text colour.
            val colorTextDisabled = AppColors.textSecondary.copy(alpha = 0.20f)
            Text(
                text = stringResource(id = R.string.select_profile_icons).uppercase(Locale.ROOT),
                style = TextStyle(color = colorTextDisabled, fontSize = dimensionResource(id = R.dimen.text_size_normal).value.sp)
            )

            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(id = R.dimen.profile_icon_size_big_parent))
                    .padding(
                        top = dimensionResource(id = R.dimen.padding_normal),
                    ),
                verticalAlignment = Alignment.CenterVertically,
                state = listState,
                flingBehavior = flingBehavior
            ) {
                // The row length comes from profileIconEnable alone, and the same array is passed
                // as both listOfIconId and profilesOn. The onClick returns early for the index
                // that is already selected, so tapping it again neither re-scrolls nor calls
                // onIconClick.
                itemsIndexed(profileIconEnable) { itemIndex, _ ->
                    ProfileItemContent(
                        index = itemIndex,
                        listOfIconId = profileIconEnable,
                        profilesOn = profileIconEnable,
                        profilesOff = profileIconDisable,
                        onClick = { index ->
                            if (currentIconIndex == index) return@ProfileItemContent

                            currentIconIndex = index
                            onIconClick(index)
                        },
                        currentIconIndex = currentIconIndex
                    )
                }
            }
        }

        Box(
            modifier = Modifier
                .weight(0.3f),
            contentAlignment = Alignment.BottomCenter
        ) {
            BigButton(
                onClick = { onSaveButtonClick() },
                text = stringResource(id = R.string.save_profile)
            )
        }
    }
}

// Scrolls so that the item at targetIndex is centered; if it is not visible yet,
// it is first brought into view so its size can be measured.
suspend fun animateScrollToItemCenter(
    listState: LazyListState,
    targetIndex: Int
) {
    val layoutInfo = listState.layoutInfo

    // Null means the target is not among the items currently laid out, so its width cannot be
    // known yet.
    val offset = calculateCenterOffset(layoutInfo, targetIndex)
    if (offset != null) {
        listState.animateScrollToItem(targetIndex, offset)
        return
    }

    // This jumps without animation so the target's start sits at the list start. That forces it to
    // be laid out and measured, which makes a centering offset possible.
    listState.scrollToItem(targetIndex)

    // Read again because the earlier layoutInfo describes the layout from before the jump. If the
    // item is still not visible, for example with an index past the end, nothing further happens.
    val updatedLayoutInfo = listState.layoutInfo
    val updatedOffset = calculateCenterOffset(updatedLayoutInfo, targetIndex)

    if (updatedOffset != null) {
        listState.animateScrollToItem(targetIndex, updatedOffset)
    }
}

// Returns the (negative) scroll offset that centers the visible item within the viewport,
// or null if the item is not currently visible.
fun calculateCenterOffset(layoutInfo: LazyListLayoutInfo, index: Int): Int? {
    // Only the width and horizontal padding are used, so this assumes a horizontal list. Example:
    // viewport 1000, padding 20 on each side and item 200 give (1000 − 20 − 20 − 200) / 2 = 380,
    // so it returns −380 and 380 px lie on each side of the item. Integer division drops an odd
    // pixel. An item wider than the padded viewport gives a positive value.
    return layoutInfo.visibleItemsInfo
        .find { it.index == index }
        ?.let { item ->
            val viewportSize = layoutInfo.viewportSize.width
            val startContentPadding = layoutInfo.beforeContentPadding
            val endContentPadding = layoutInfo.afterContentPadding
            -((viewportSize - startContentPadding - endContentPadding - item.size) / 2)
        }
}
