package ui.hearingtest

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sheet NEW PROFILE opens before a hearing test (the start of a new test, 06 J1). */
@RunWith(RobolectricTestRunner::class)
class BottomSheetBeforeTestTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun startAsksForTheTestAndLeavesTheSheetToTheCaller() {
        var started = 0
        var dismissed = 0
        compose.setContent { BottomSheetBeforeHT({ dismissed++ }, { started++ }) }
        compose.onNodeWithText("NEW TEST").assertExists()
        compose.onNodeWithText("QUICK TEST").assertExists()
        compose.onNodeWithText("START TEST").performClick()
        compose.waitForIdle()
        assertEquals(1, started)
        assertEquals(0, dismissed)
    }
}
