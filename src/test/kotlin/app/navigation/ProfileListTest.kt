package app.navigation

import android.content.Context
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.algorithm.App
import app.model.Profile
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rows of the profiles list (ProfilesContent: one LazyIndexedItemWithState per saved profile) and
 * of the compare pick list (CompareContent: one LazyIndexedItem per profile), over profiles saved in
 * the app's database. The active profile is read back from the database by its id, as
 * AudioEffectsManager does, so it is another instance than the list's row.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileListTest {
    @get:Rule
    val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val dao = (context as App).component.profileDaoProvider.get()

    // 16 December 2026, stored in seconds like every profile the app makes.
    private val created = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 16, 10, 15, 0) }.timeInMillis / 1000

    private val chosen = mutableListOf<Profile>()
    private var compared = 0
    private val deleteAsked = mutableStateOf(false)

    private fun save(vararg names: String): List<Profile> = runBlocking {
        names.forEachIndexed { i, name -> dao.save(Profile(name = name, imageId = i, dateCreate = created + i)) }
        dao.getAll()
    }

    private fun active(profile: Profile) = runBlocking { dao.getProfileById(profile.id.toString())!! }

    private fun showProfiles(profiles: List<Profile>, active: Profile) {
        compose.setContent {
            LazyColumn {
                items(profiles.size) { index ->
                    LazyIndexedItemWithState(profiles, active, { chosen += it }, { compared++ }, profiles, deleteAsked)
                        .invoke(this, index)
                }
            }
        }
    }

    @Test
    fun listShowsSavedProfilesAndOpensOptionsOnlyForTheActiveOne() {
        val profiles = save("Alpha", "Beta")
        val alpha = profiles.first { it.name == "Alpha" }
        val beta = profiles.first { it.name == "Beta" }
        val activeAlpha = active(alpha)
        assertNotSame(alpha, activeAlpha)
        showProfiles(profiles, activeAlpha)

        compose.onNodeWithText("Alpha").assertExists()
        compose.onNodeWithText("Beta").assertExists()
        val day = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(created * 1000)
        assertEquals("16/12/2026", day)
        compose.onAllNodesWithText("Created 16/12/2026").assertCountEquals(2)

        // Another profile: the tap chooses it and opens nothing.
        compose.onNodeWithText("Beta").performClick()
        assertEquals(listOf(beta), chosen)
        compose.onNodeWithText("DELETE").assertDoesNotExist()

        // The active profile (matched by id): the tap opens its options.
        compose.onNodeWithText("Alpha").performClick()
        assertEquals(alpha, chosen.last())
        compose.onNodeWithText("COMPARE PROFILES").performClick()
        assertEquals(1, compared)
        assertFalse(deleteAsked.value)
        compose.onNodeWithText("DELETE").performClick()
        assertTrue(deleteAsked.value)
        assertEquals(2, runBlocking { dao.getAll() }.size)
    }

    @Test
    fun aSingleProfileCanBeDeletedButNotCompared() {
        val only = save("Alpha")
        showProfiles(only, active(only[0]))
        compose.onNodeWithText("Alpha").performClick()
        compose.onNodeWithText("COMPARE PROFILES").performClick()
        assertEquals(0, compared)
        compose.onNodeWithText("DELETE").performClick()
        assertTrue(deleteAsked.value)
    }

    @Test
    fun comparePickListLeavesOutTheActiveProfileAndMarksThePick() {
        val profiles = save("Alpha", "Beta", "Gamma")
        val activeAlpha = active(profiles.first { it.name == "Alpha" })
        val picked = mutableStateOf<Profile?>(null)
        compose.setContent {
            LazyColumn {
                items(profiles.size) { index ->
                    LazyIndexedItem(profiles, activeAlpha, picked.value) { picked.value = it }.invoke(this, index)
                }
            }
        }
        compose.onNodeWithText("Alpha").assertDoesNotExist()
        compose.onNodeWithText("Beta").assertExists()
        compose.onNodeWithText("Gamma").performClick()
        assertEquals("Gamma", picked.value!!.name)
        // The rows of the pick list are locked: a second tap on the pick opens no options.
        compose.onNodeWithText("Gamma").performClick()
        compose.onNodeWithText("DELETE").assertDoesNotExist()
        assertFalse(deleteAsked.value)
    }
}
