/*
 * Turns presses on the toolbar into item selections by testing each press position against the
 * button rectangles the drawer last stored. A hit sets that button's pressed flag, which the
 * drawer reads to offset its oval. The handler then waits for release, clears the flag and reports
 * index 0, 1 or 2.
 */
package app.hearingaid.toolbar

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope

class ToolbarTapHandler(
    private val onItemSelected: (Int) -> Unit,
    private val firstButtonBounds: MutableState<Rect>,
    private val firstButtonPressed: MutableState<Boolean>,
    private val secondButtonBounds: MutableState<Rect>,
    private val secondButtonPressed: MutableState<Boolean>,
    private val thirdButtonBounds: MutableState<Rect>,
    private val thirdButtonPressed: MutableState<Boolean>
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(onPress = { offset ->
            when {
                // Branches are tried in order, so where rectangles overlap, the earlier button
                // wins. A press outside all three does nothing.
                offset.containsOffset(firstButtonBounds.value) -> {
                    firstButtonPressed.value = true
                    // awaitRelease suspends until the pointer lifts, so the flag stays true for
                    // the whole press and the selection is reported only afterwards.
                    awaitRelease()
                    firstButtonPressed.value = false
                    onItemSelected(0)
                }
                offset.containsOffset(secondButtonBounds.value) -> {
                    secondButtonPressed.value = true
                    awaitRelease()
                    secondButtonPressed.value = false
                    onItemSelected(1)
                }
                offset.containsOffset(thirdButtonBounds.value) -> {
                    thirdButtonPressed.value = true
                    awaitRelease()
                    thirdButtonPressed.value = false
                    onItemSelected(2)
                }
            }
        })
    }
}
