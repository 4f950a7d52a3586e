/*
 * Draws a Material tab row over a diagonal gradient, with one tab per ImageTabItem showing its
 * icon and upper-cased text. The selection is not kept here: the caller passes selectedIndex,
 * receives the tapped tab's index through onTabSelected, and must pass the new index back for the
 * highlight and indicator to move. selectedIndex must be a valid index into tabs, because the
 * indicator reads tabPositions at that index.
 */
package app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.dimensionResource
import app.theme.AppColors
import com.media.hearmoon.R

@Composable
internal fun ImageTabRow(
    tabs: List<ImageTabItem>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
) {
    // The gradient runs from the top-left corner to Offset.Infinite, which Compose resolves to the
    // bottom-right of the drawn area, so it spans the box diagonally.
    Box(
        modifier = Modifier.background(
            brush = Brush.linearGradient(
                colors = AppColors.tabGradient,
                start = Offset.Zero,
                end = Offset.Infinite,
            ),
        )
    ) {
        // The row background is transparent so the surrounding Box's gradient shows through behind
        // the tabs.
        TabRow(
            selectedTabIndex = selectedIndex,
            backgroundColor = Color.Transparent,
            indicator = { tabPositions ->
                TabRowDefaults.Indicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[selectedIndex]),
                    color = AppColors.tabSelectedColor,
                )
            },
        ) {
            // Each tab reports its position in the list, so the value given to onTabSelected is an
            // index into tabs.
            tabs.forEachIndexed { index, it ->
                Tab(
                    selected = index == selectedIndex,
                    onClick = { onTabSelected(index) },
                    selectedContentColor = AppColors.tabSelectedColor,
                    unselectedContentColor = AppColors.tabUnselectedColor,
                ) {
                    TabContent(icon = it.icon, title = it.text)
                }
            }
        }
    }
}

/**
 * Lays out an icon and its title in a row, with padding_normal above, below and between them.
 */
@Composable
fun TabContent(icon: Painter, title: String) {
    Row(
        modifier = Modifier.padding(
            top = dimensionResource(R.dimen.padding_normal),
            bottom = dimensionResource(R.dimen.padding_normal),
        ),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_normal)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null content description, accessibility services skip the icon and rely on the
        // title text.
        Icon(painter = icon, contentDescription = null)
        // Kotlin's uppercase() is locale-invariant, so the title looks the same on every device
        // language.
        Text(text = title.uppercase())
    }
}
