/*
 * Tests the two review layouts wired to the real action classes, which share a done state that the
 * test holds. Each test composes one layout and taps it through the compose test rule. It then
 * checks three things: the next activity Robolectric recorded as started, the sp_need_review flag
 * in the shared preferences file, and done. Five stars and the review button lead to the store
 * page, two stars to a mail chooser, and NEXT TIME only sets done. When no store app resolves, a
 * toast is shown instead.
 */
package review

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The two review layouts with the handlers ReviewScreen gives them; `done` is ReviewScreen's flag
 * that makes it leave the page.
 */
@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    /**
     * Hosts the content in a plain ComponentActivity, so shadowOf(compose.activity) records the
     * intents the actions start.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * A getter, because the activity exists only once the rule has started, not when the test
     * object is built.
     */
    private val prefs get() = compose.activity.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
    /**
     * Assigned inside the composition, so it is set only after setContent has run; reading it
     * earlier throws.
     */
    private lateinit var done: MutableState<Boolean>

    private fun showStars() {
        compose.setContent {
            val context = LocalContext.current
            // remember keeps one state object across recompositions, so the actions and the test
            // see the same flag.
            done = remember { mutableStateOf(false) }
            ReviewStarsContent(
                onRatingSelected = remember { RatingSubmitAction(context, done) },
                onClickNextTime = remember { SetDoneAction(done) }
            )
        }
    }

    /**
     * n counts from 1: tapStar(5) clicks the clickable node at index 4.
     */
    private fun tapStar(n: Int) {
        // The five stars are the first clickable nodes of the page.
        compose.onAllNodes(hasClickAction())[n - 1].performClick()
        compose.waitForIdle()
    }

    /**
     * Checks for a VIEW intent aimed at the store app, with the details URI built from this
     * activity's package name.
     */
    private fun storePage(intent: Intent) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + compose.activity.packageName), intent.data)
        assertEquals("com.android.vending", intent.`package`)
    }

    @Test
    fun fiveStarsOpenTheStorePage() {
        showStars()
        tapStar(5)
        storePage(shadowOf(compose.activity).nextStartedActivity)
        // The default is true, so this passes only if the action wrote the flag as false.
        assertFalse(prefs.getBoolean("sp_need_review", true))
        assertTrue(done.value)
    }

    @Test
    fun twoStarsOpenTheFeedbackMail() {
        showStars()
        tapStar(2)
        // The chooser wraps the SENDTO intent in EXTRA_INTENT. The typed getter used to unwrap it
        // is deprecated, hence the suppression.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Choose an e-mail app", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:"), mail.data)
        assertEquals(listOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Feedback on Hearmoon", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body holds the chosen rating followed by two newlines: a two-star tap gives "rate =
        // 2" and a blank line.
        assertEquals("rate = 2\n\n", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(prefs.getBoolean("sp_need_review", true))
        assertTrue(done.value)
    }

    @Test
    fun leaveAReviewOpensTheStorePage() {
        compose.setContent {
            val context = LocalContext.current
            done = remember { mutableStateOf(false) }
            ReviewContent(
                onClickReview = RateAppAction(context, done),
                onClickNextTime = remember { SetDoneAction(done) }
            )
        }
        compose.onNodeWithText("LEAVE A REVIEW").performClick()
        compose.waitForIdle()
        storePage(shadowOf(compose.activity).nextStartedActivity)
        assertTrue(done.value)
    }

    @Test
    fun nextTimeLeavesWithoutRating() {
        showStars()
        // The page is taller than Robolectric's screen; the link's own click action is used.
        compose.onNodeWithText("NEXT TIME").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertTrue(done.value)
        // No started activity means the link opened nothing; the flag still reads true, so it was
        // left untouched.
        assertNull(shadowOf(compose.activity).nextStartedActivity)
        assertTrue(prefs.getBoolean("sp_need_review", true))
    }

    // Without a store app the user is told so, and the page still leaves.
    @Test
    fun withoutAStoreAppAToastTellsItAndThePageLeaves() {
        // With checkActivities(true), Robolectric fails startActivity for an intent that no
        // activity resolves, so the store intent from four stars fails and the toast path runs.
        shadowOf(compose.activity.application as Application).checkActivities(true)
        showStars()
        tapStar(4)
        assertEquals("No app on this device can open this", ShadowToast.getTextOfLatestToast())
        assertTrue(done.value)
    }
}
