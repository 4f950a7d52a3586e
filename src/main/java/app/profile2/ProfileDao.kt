package app.profile2

import app.model.Profile
import kotlinx.coroutines.flow.Flow

/** The hearing profiles stored in the table `Profile`, newest first. */
interface ProfileDao {
    fun observeAll(): Flow<List<Profile>>

    suspend fun getAll(): List<Profile>

    /** Inserts a new profile (id 0) or replaces the stored one; the row id is returned and set on [profile]. */
    suspend fun save(profile: Profile): Long

    suspend fun delete(profile: Profile)

    /** The newest stored profile, used when no profile id was kept in the preferences. */
    suspend fun getCurrentProfile(): Profile?

    suspend fun getProfileById(id: String): Profile?
}
