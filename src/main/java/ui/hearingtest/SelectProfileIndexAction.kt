package ui.hearingtest

// Click on a profile icon: remember the index and report it
internal class SelectProfileIndexAction(
    private val selectedIndexState: androidx.compose.runtime.MutableState<Int>,
    private val testInProgress: (Int) -> Unit,
    private val receivedFlag: Int
) : () -> Unit {
    override fun invoke() {
        val index = receivedFlag
        // The state is written before the callback, so the callback already sees the new
        // selection.
        selectedIndexState.value = index
        testInProgress(index)
    }
}
