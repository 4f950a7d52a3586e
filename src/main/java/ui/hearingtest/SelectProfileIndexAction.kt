package ui.hearingtest

// Click on a profile icon: remember the index and report it
internal class SelectProfileIndexAction(
    private val selectedIndexState: androidx.compose.runtime.MutableState<Int>,
    private val onSelect: (Int) -> Unit,
    private val iconIndex: Int
) : () -> Unit {
    override fun invoke() {
        // The state is written before the callback, so the callback already sees the new
        // selection.
        selectedIndexState.value = iconIndex
        onSelect(iconIndex)
    }
}
