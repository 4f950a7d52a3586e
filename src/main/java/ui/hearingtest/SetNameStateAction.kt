package ui.hearingtest

internal class SetNameStateAction(private val nameState: androidx.compose.runtime.MutableState<String>) :
    (String) -> Unit {
    override fun invoke(testValue: String) {
        // The text is stored unchanged, with no trimming or length limit.
        val newName = testValue
        nameState.value = newName
    }
}
