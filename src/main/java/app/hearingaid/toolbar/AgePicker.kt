/*
 * Shows ages in a vertical, snapping list in which tapping a number marks it selected and scrolls
 * it to the vertical centre, and the end of a scroll reports the selected age through the
 * callback. AgePicker holds the selected index and two flags, and three effects react to
 * selectedAge, to scroll start and stop, and to selectedIndex. AgePickerNumber draws each entry
 * and circles the selected one. The centring helper reads the item's offset from the current
 * layout, and if the item is not laid out yet it first jumps to it and then measures again.
 */
package app.hearingaid.toolbar

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import com.media.hearmoon.R

@Composable
fun AgePicker(
    ages: List<Int>,
    onAgeSelected: (Int) -> Unit,
    selectedAge: Int = 40,
) {
    val listState = rememberLazyListState()
    val snapBehavior = rememberSnapFlingBehavior(listState)

    // If selectedAge is missing, indexOf gives -1 and the selection falls back to the first entry;
    // for ages 18..90 and the default 40, the index is 22.
    val initialIndex = ages.indexOf(selectedAge).takeIf { it >= 0 } ?: 0
    // Seeded once from initialIndex; remember has no key, so later selectedAge values do not
    // reseed it.
    var selectedIndex by remember { mutableStateOf(initialIndex) }
    // Set by a tap and cleared when a scroll ends; it gates the scroll in the selectedIndex
    // effect.
    val selectedByClick = remember { mutableStateOf(false) }
    // Records that a scroll was seen starting, so the end branch runs only after a real scroll and
    // not on the first run, where isScrollInProgress is false.
    val wasScrolling = remember { mutableStateOf(false) }
    // Remembered but never read.
    val unusedFlag = remember { mutableStateOf(false) }

    // Runs on first composition and on each new selectedAge, centring whatever selectedIndex
    // currently holds.
    LaunchedEffect(selectedAge) {
        listState.animateScrollToItemCenterVertical(selectedIndex)
    }

    // Fires once when a scroll ends. It reports ages[selectedIndex], the last clicked index, not the
    // item under the centre, so `ages` must be non-empty here.
    LaunchedEffect(listState.isScrollInProgress) {
        if (listState.isScrollInProgress && !wasScrolling.value) {
            wasScrolling.value = true
        } else if (!listState.isScrollInProgress && wasScrolling.value) {
            wasScrolling.value = false
            selectedByClick.value = false
            onAgeSelected(ages[selectedIndex])
        }
    }

    // Only click-driven changes scroll, because selectedByClick is false on first composition.
    LaunchedEffect(selectedIndex) {
        if (selectedByClick.value) {
            listState.animateScrollToItemCenterVertical(selectedIndex)
        }
    }

    LazyColumn(
        modifier = Modifier
            .wrapContentWidth()
            .fillMaxHeight()
            .padding(top = dimensionResource(R.dimen.padding_normal))
            .border(
                width = 2.dp,
                color = AppColors.AgePickerBorder,
                shape = RoundedCornerShape(dimensionResource(R.dimen.corner_track))
            ),
        state = listState,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        flingBehavior = snapBehavior
    ) {
        // contentType is the age value itself, so each distinct age forms its own content type.
        items(
            count = ages.size,
            contentType = { ages[it] }
        ) { index ->
            val isSelected = index == selectedIndex
            // The click lambda sets the flag before the index, so the selectedIndex effect already
            // sees it as true when it runs.
            AgePickerNumber(
                isSelected = isSelected,
                text = ages[index].toString(),
                fontSize = 20,
                color = Color.Black,
                size = 48.dp,
                onNumberClick = {
                    selectedByClick.value = true
                    selectedIndex = index
                }
            )
        }
    }
}

@Composable
fun AgePickerNumber(
    isSelected: Boolean,
    text: String,
    fontSize: Int,
    color: Color,
    size: Dp,
    onNumberClick: () -> Unit,
) {
    // Padding comes before the border, so the ring is drawn at the given size with padding_normal
    // of space outside it.
    val selectionModifier = if (isSelected) {
        Modifier
            .padding(dimensionResource(R.dimen.padding_normal))
            .border(2.dp, AppColors.SelectedAgeBorder, CircleShape)
    } else {
        Modifier
    }
    Box(
        modifier = Modifier
            .then(selectionModifier)
            .size(size),
        contentAlignment = Alignment.Center
    ) {
        // Only the padded text is clickable, not the whole box; the unbounded ripple is not
        // clipped to the text bounds.
        Text(
            text = text,
            modifier = Modifier
                .padding(dimensionResource(R.dimen.padding_big))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = false),
                    onClick = { onNumberClick() }
                ),
            color = color,
            fontSize = fontSize.sp
        )
    }
}

// Scrolls so that the item at [index] ends up vertically centered in the viewport.
suspend fun androidx.compose.foundation.lazy.LazyListState.animateScrollToItemCenterVertical(index: Int) {
    // Null means the item is not in visibleItemsInfo, so no offset can be measured yet.
    val offset = calculateCenterOffset(layoutInfo, index)
    if (offset != null) {
        animateScrollToItem(index, offset)
    } else {
        // Jumps without animation so that the item gets laid out. If it is still not visible
        // afterwards, the list stays with the item at the top.
        scrollToItem(index, 0)
        val offsetAgain = calculateCenterOffset(layoutInfo, index)
        if (offsetAgain != null) {
            animateScrollToItem(index, offsetAgain)
        }
    }
}

fun calculateCenterOffset(layoutInfo: LazyListLayoutInfo, index: Int): Int? {
    val item = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return null
    val viewportCenter = layoutInfo.viewportSize.height - layoutInfo.beforeContentPadding - layoutInfo.afterContentPadding
    // For a height of 400, no content padding and an item of 48, the result is -(400 - 48) / 2 =
    // -176. This negative offset places the item 176 px below the top, which centres it.
    return -(viewportCenter - item.size) / 2
}
