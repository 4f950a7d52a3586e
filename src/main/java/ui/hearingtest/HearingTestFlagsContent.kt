package ui.hearingtest

import androidx.compose.runtime.Composable

// Draws the ear indicators again with the captured arguments
internal class HearingTestFlagsContent(
    private val receivedFlag: Int,
    private val currentStep: Int,
    private val label: String,
    private val isRight: Boolean
) {
    @Composable
    fun invoke() {
        // These are positional arguments. The order here, not the constructor's order, decides
        // which parameter each value fills.
        EarIndicators(
            isRight,
            currentStep,
            label
        )
    }
}
