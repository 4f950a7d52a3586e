package host

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import com.algorithm.hearmoon.presentation.MainActivity

/** The texts of every window the app shows (screens and dialogs). */
fun ComposeTestRule.screenTexts(): List<String> =
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }

private fun texts(node: SemanticsNode): List<String> =
    (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }

/**
 * Taps the bottom bar's circle [index] (0 left: recorder, 1 middle: hearing aid, 2 right: settings)
 * where BottomNavigation draws it.
 */
fun ComposeTestRule.tapBottomBar(scenario: ActivityScenario<MainActivity>, index: Int) {
    // The bar records its circles while drawing; the host draws a frame only when asked.
    scenario.onActivity { val view = it.window.decorView
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))) }
    onRoot().performTouchInput {
        val pad = 8.dp.toPx()
        val d = (width - 2 * pad) / 3.3f
        val top = height - pad - (width - 2 * pad) * (1 / 3.3f + 0.0625f)
        val sideY = top + 16.dp.toPx() + d / 2
        click(listOf(Offset(pad + d / 2, sideY), Offset(width / 2f, top + d / 2), Offset(width - pad - d / 2, sideY))[index])
    }
    waitForIdle()
}
