package app.recorder.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A row of the records list (RecorderContent): what it shows, and its play and delete options. */
@RunWith(RobolectricTestRunner::class)
class RecordListItemTest {
    @get:Rule
    val compose = createComposeRule()

    private val record = MicRecord(
        title = "Meeting notes",
        length = 3_725_999,
        date = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 16, 10, 15, 0) }.timeInMillis,
        uid = "5e0c",
        fileName = "Meeting notes.aac",
        path = "/records/Meeting notes.aac",
    )
    private var played: MicRecord? = null
    private var deleted: MicRecord? = null

    private fun show() {
        compose.setContent {
            val openRow = remember { mutableStateOf<String?>(null) }
            LazyColumn { item { RecordListItem(record, { played = it }, { deleted = it }, openRow) } }
        }
    }

    @Test
    fun showsTitleDateAndLength() {
        show()
        compose.onNodeWithText("Meeting notes").assertExists()
        compose.onNodeWithText("16/12/2026").assertExists()
        compose.onNodeWithText("1:02:05").assertExists()
    }

    @Test
    fun tappingARowOffersDeleteForThatRecord() {
        show()
        compose.onNodeWithText("Meeting notes").performClick()
        compose.onNodeWithText("DELETE").performClick()
        assertEquals(record, deleted)
        assertNull(played)
    }
}
