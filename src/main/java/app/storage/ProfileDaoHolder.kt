/*
 * Holds a single ProfileDao, exposed as a read-only property.
 */
package app.storage

import app.profile2.ProfileDao

class ProfileDaoHolder (
        val profileDao: ProfileDao
)
