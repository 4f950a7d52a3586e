package ui.hearingtest

import androidx.compose.runtime.Composable

// Draws the title again with the captured text
internal class HearingTestTitleContent(private val title: String) {
    @Composable
    fun invoke() {
        // Every call draws the same title that was captured at construction.
        Title(title)
    }
}
