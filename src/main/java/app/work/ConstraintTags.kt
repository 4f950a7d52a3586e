/*
 * Holds one log tag, built by WorkManager's Logger with its prefix.
 */
package app.work

import androidx.work.Logger

object ConstraintTags {
    val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
