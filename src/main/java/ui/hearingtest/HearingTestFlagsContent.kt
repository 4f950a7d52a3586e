package ui.hearingtest

import androidx.compose.runtime.Composable

// Draws the ear indicators again with the captured arguments
internal class HearingTestFlagsContent(
    private val receivedFlag: Int,
    private val completedFlag: Int,
    private val testInProgress: String,
    private val showEarFlags: Boolean
) {
    @Composable
    fun invoke() {
        // These are positional arguments. The order here, not the constructor's order, decides
        // which parameter each value fills.
        EarIndicators(
            showEarFlags,
            completedFlag,
            testInProgress
        )
    }
}
