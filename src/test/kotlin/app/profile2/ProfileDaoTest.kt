/*
 * Tests profile persistence with Robolectric. The first test saves a profile through one database
 * instance and closes it. It then reads the profile back through a database from a newly built
 * AppComponent and checks that every field survived. The second test checks, through one DAO, that
 * getAll lists newest dateCreate first, that saving an already saved profile updates its row, and
 * that observeAll and delete agree with it.
 */
package app.profile2

import androidx.test.core.app.ApplicationProvider
import app.di.AppComponent
import app.model.Profile
import com.algorithm.App
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import modules.ContextHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileDaoTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    @Test
    fun savedProfileSurvivesReopening() = runBlocking {
        val left = doubleArrayOf(-64.8, -73.9, -80.0, -81.4, -85.5, -90.0, -89.9, -71.6)
        val profile = Profile(left, null, "Profile 1", 5, testedEars = Profile.TestedEars.ONLY_LEFT)
        val first = app.component.databaseProvider.get()
        // save returns the new row id and also sets it on the profile, which the next assertion
        // checks and the later lookup by id relies on.
        val id = first.dao().save(profile)
        assertTrue(id > 0)
        assertEquals(id, profile.id)
        // Closing the first instance before building the second makes the read go through a fresh
        // open of the stored database.
        first.close()

        // The app's next start opens the database anew.
        val second = AppComponent(ContextHolder(app)).databaseProvider.get()
        val stored = second.dao().getProfileById(id.toString())!!
        assertArrayEquals(left, stored.dbsLeft, 0.0)
        assertNull(stored.dbsRight)
        assertEquals("Profile 1", stored.name)
        assertEquals(5, stored.iconIndex)
        assertEquals(Profile.TestedEars.ONLY_LEFT, stored.testedEars)
        assertEquals(profile.uuid, stored.uuid)
        assertEquals(profile.dateCreate, stored.dateCreate)
        second.close()
    }

    @Test
    fun newestFirstAndDeleteRemovesOnlyThatRow() = runBlocking {
        val dao = app.component.profileDaoProvider.get()
        val older = Profile(name = "old", dateCreate = 100)
        val newer = Profile(name = "new", dateCreate = 200)
        dao.save(older)
        dao.save(newer)
        // The one with dateCreate 200 comes before the one with 100, and getCurrentProfile is
        // expected to return that newest one.
        assertEquals(listOf("new", "old"), dao.getAll().map { it.name })
        assertEquals("new", dao.getCurrentProfile()!!.name)

        newer.name = "renamed"
        // newer already carries its id from the first save, so this save rewrites its row; the
        // list stays at two entries.
        dao.save(newer)
        assertEquals(listOf("renamed", "old"), dao.observeAll().first().map { it.name })

        dao.delete(newer)
        assertEquals(listOf("old"), dao.getAll().map { it.name })
    }
}
