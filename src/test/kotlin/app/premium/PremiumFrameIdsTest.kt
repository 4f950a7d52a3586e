package app.premium

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// PremiumContent draws its frame by raw id (2131231050 weekly layout, 2131231051 yearly layout).
@RunWith(RobolectricTestRunner::class)
class PremiumFrameIdsTest {
    @Test
    fun rawFrameIdsNameTheWeeklyAndYearlyFrames() {
        val resources = ApplicationProvider.getApplicationContext<Context>().resources

        assertEquals("premium_frame_weekly", resources.getResourceEntryName(2131231050))
        assertEquals("premium_frame_yearly", resources.getResourceEntryName(2131231051))
        assertNotNull(resources.getDrawable(2131231050, null))
    }
}
