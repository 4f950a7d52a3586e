package app.recorder.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The name asked for when a recording is stopped (RecordingProcessScreen's STOP). */
@RunWith(RobolectricTestRunner::class)
class RecordNameDialogTest {
    @get:Rule
    val compose = createComposeRule()

    private val saved = ArrayList<String>()
    private var cancelled = false

    private fun show() {
        val defaultName = Ref.ObjectRef<String>().apply { element = "2026_12_16_10:15:00" }
        compose.setContent { RecordNameDialog(defaultName, { saved.add(it) }, { cancelled = true }) }
    }

    @Test
    fun savesTheTypedName() {
        show()
        compose.onNode(hasSetTextAction()).performTextInput("Meeting notes")
        compose.onNodeWithText("SAVE").performClick()
        assertEquals(listOf("Meeting notes"), saved)
    }

    @Test
    fun aBlankNameSavesUnderTheDefaultDateAndTime() {
        show()
        // The field shows the default name until something is typed.
        compose.onNodeWithText("2026_12_16_10:15:00", useUnmergedTree = true).assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("SAVE").performClick()
        assertEquals(listOf("2026_12_16_10:15:00"), saved)
    }

    @Test
    fun cancelSavesNothing() {
        show()
        compose.onNodeWithText("CANCEL").performClick()
        assertTrue(cancelled)
        assertEquals(emptyList<String>(), saved)
    }
}
