/*
 * Holds app-wide constants and stateless helpers in a companion object, so callers use them
 * without an instance. A hearing profile is built by adding an age-group row of offsets to
 * per-frequency reference values, and its icon is chosen by number. Model names map to download
 * addresses and to numeric ids in both directions. The other helpers check permissions, find the
 * hosting activity, open the store page and route the volume keys.
 */
package app.hearing

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.model.Profile
import com.media.hearmoon.R
import java.io.File

class AppUtils {
    companion object {
        // Create profile functionality
        val frequencies = doubleArrayOf(125.0, 250.0, 500.0, 1000.0, 2000.0, 3000.0, 4000.0, 8000.0)
        val frequencyLabels = listOf("125Hz", "250Hz", "500Hz", "1kHz", "2kHz", "3kHz", "4kHz", "8kHz")
        val referenceThresholds = doubleArrayOf(-64.8, -73.9, -80.0, -81.4, -85.5, -90.0, -89.9, -71.6)
        /**
         * Seven rows, one per level 0 to 6 picked by age in createProfile; within each column the
         * values grow from row to row.
         */
        val audiogramData = arrayOf(
            doubleArrayOf(2.3, 4.1, 4.0, 3.8, 4.6, 4.6, 4.5, 4.0),
            doubleArrayOf(3.8, 5.0, 7.0, 5.4, 6.7, 7.4, 8.2, 6.4),
            doubleArrayOf(6.9, 7.1, 7.1, 7.7, 9.8, 12.0, 14.0, 21.0),
            doubleArrayOf(11.2, 13.2, 13.7, 12.0, 17.0, 22.6, 27.6, 36.0),
            doubleArrayOf(17.0, 18.0, 20.7, 21.4, 27.0, 34.1, 41.1, 43.9),
            doubleArrayOf(20.8, 20.2, 23.1, 29.7, 35.1, 40.4, 45.7, 57.2),
            doubleArrayOf(25.4, 27.2, 31.5, 34.3, 42.2, 48.5, 54.9, 61.4)
        )
        /**
         * The three icon arrays each hold 16 drawables in the same order, so one index selects
         * matching variants; only profileOnIcons is read here.
         */
        val profileOnIcons = arrayOf(
            R.drawable.svg_profile_on_1, R.drawable.svg_profile_on_2, R.drawable.svg_profile_on_3, R.drawable.svg_profile_on_4, R.drawable.svg_profile_on_5,
            R.drawable.svg_profile_on_6, R.drawable.svg_profile_on_7, R.drawable.svg_profile_on_8, R.drawable.svg_profile_on_9, R.drawable.svg_profile_on_10,
            R.drawable.svg_profile_on_11, R.drawable.svg_profile_on_12, R.drawable.svg_profile_on_13, R.drawable.svg_profile_on_14, R.drawable.svg_profile_on_15,
            R.drawable.svg_profile_on_16
        )
        val profileOffIcons = arrayOf(
            R.drawable.svg_profile_off_1, R.drawable.svg_profile_off_2, R.drawable.svg_profile_off_3, R.drawable.svg_profile_off_4, R.drawable.svg_profile_off_5,
            R.drawable.svg_profile_off_6, R.drawable.svg_profile_off_7, R.drawable.svg_profile_off_8, R.drawable.svg_profile_off_9, R.drawable.svg_profile_off_10,
            R.drawable.svg_profile_off_11, R.drawable.svg_profile_off_12, R.drawable.svg_profile_off_13, R.drawable.svg_profile_off_14, R.drawable.svg_profile_off_15,
            R.drawable.svg_profile_off_16
        )
        val profileIcons = arrayOf(
            R.drawable.svg_profile_1, R.drawable.svg_profile_2, R.drawable.svg_profile_3, R.drawable.svg_profile_4, R.drawable.svg_profile_5,
            R.drawable.svg_profile_6, R.drawable.svg_profile_7, R.drawable.svg_profile_8, R.drawable.svg_profile_9, R.drawable.svg_profile_10,
            R.drawable.svg_profile_11, R.drawable.svg_profile_12, R.drawable.svg_profile_13, R.drawable.svg_profile_14, R.drawable.svg_profile_15,
            R.drawable.svg_profile_16
        )
        /**
         * Nineteen values from 100 down to 10 in steps of 5.
         */
        val scoreLevels = listOf(100, 95, 90, 85, 80, 75, 70, 65, 60, 55, 50, 45, 40, 35, 30, 25, 20, 15, 10)

        /**
         * Buckets the age by decade and returns thresholds equal to the reference values plus that
         * bucket's row. Example: age 45 gives level 2, type 105 and a first threshold of -64.8 +
         * 6.9 = -57.9. Any age below 30, negative included, lands in level 0.
         */
        fun createProfile(age: Int): Profile {
            val ageGroup: String
            val level: Int
            when {
                age < 30 -> { ageGroup = "<29";     level = 0 }
                age < 40 -> { ageGroup = "30-39";   level = 1 }
                age < 50 -> { ageGroup = "40-49";   level = 2 }
                age < 60 -> { ageGroup = "50-59";   level = 3 }
                age < 70 -> { ageGroup = "60-69";   level = 4 }
                age < 80 -> { ageGroup = "70-79";   level = 5 }
                else -> { ageGroup = "80+"; level = 6 }
            }
            // Types run from 103 to 109, all at or above 16, so getProfileIcon gives every created
            // profile the first icon.
            val type = 103 + level
            val modifiedThresholds = DoubleArray(8) { referenceThresholds[it] + audiogramData[level][it] }
            return Profile(modifiedThresholds, modifiedThresholds, ageGroup, type, 0L, "1111", System.currentTimeMillis() / 1000)
        }

        // Placeholder profile: type 201 maps to the empty-profile icon, -1 marks it as unmeasured
        val defaultProfile: Profile = Profile(null, null, "", 201, -1L, null)

        /**
         * Indices below 16 pick the matching icon, 201 picks the empty-profile icon and anything
         * else falls back to the first. A negative index passes the first test and throws
         * ArrayIndexOutOfBoundsException.
         */
        fun getProfileIcon(index: Int): Int {
            return if (index < profileOnIcons.size) {
                profileOnIcons[index]
            } else if (index == 201) {
                R.drawable.svg_empty_profile
            } else {
                profileOnIcons[0]
            }
        }

        // Model functionality

        val modelUrls = mapOf(
            "model-en-15" to "https://models.example/source/vosk/model-en-15.zip",
            "model-ru-22" to "https://models.example/source/vosk/model-ru-22.zip",
            "model-fr-22" to "https://models.example/source/vosk/model-fr-22.zip",
            "model-de-03" to "https://models.example/source/vosk/model-de-03.zip",
            "model-es-42" to "https://models.example/source/vosk/model-es-42.zip",
            "model-pt-03" to "https://models.example/source/vosk/model-pt-03.zip",
        )
        /**
         * Keys match those of modelUrls, and modelNamesById holds the same pairs inverted, so the
         * three maps must change together.
         */
        val modelIdsByName = mapOf(
            "model-en-15" to 0,
            "model-fr-22" to 1,
            "model-de-03" to 2,
            "model-pt-03" to 3,
            "model-ru-22" to 4,
            "model-es-42" to 5
        )
        val modelNamesById = mapOf (
            0 to "model-en-15",
            1 to "model-fr-22",
            2 to "model-de-03",
            3 to "model-pt-03",
            4 to "model-ru-22",
            5 to "model-es-42"
        )

        // General functionality

        fun getModelDir(context: Context?): File {
            // A null context, or getExternalFilesDir returning null when storage is unavailable,
            // leaves the parent null, and File then yields the relative path model.
            return File(context?.getExternalFilesDir(null), "model")
        }
        fun getModelId(model: String): Int {
            // Unknown names fall back to id 0, which is model-en-15.
            return modelIdsByName[model] ?: 0
        }

        /**
         * Only reads the current grant and runs one callback synchronously; it never prompts the
         * user.
         */
        fun runIfPermissionGranted(context: Context, permission: String, onPermissionDenied: () -> Unit, onPermissionGranted: () -> Unit) {
            ContextCompat.checkSelfPermission(context, permission).let { result ->
                if (result == PackageManager.PERMISSION_GRANTED)
                    onPermissionGranted()
                else
                    onPermissionDenied()
            }
        }
        /**
         * Unwraps ContextWrapper base contexts recursively until an Activity is found, returning
         * null when the chain ends in anything else.
         */
        fun Context.findActivity(): Activity? = when (this) {
            is Activity -> this
            is ContextWrapper -> baseContext.findActivity()
            else -> null
        }
        fun isUnmeasured(profile: Profile): Boolean {
            return profile.id == -1L
        }

        // Feedback

        fun rateApp(context: Context) {
            val playStoreLink = String.format("https://play.google.com/store/apps/details?id=%s", context.packageName)
            val uri = Uri.parse(playStoreLink)
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                // Restricting the intent to the store app means startActivity throws
                // ActivityNotFoundException when that app is absent, which the catch turns into a
                // toast.
                intent.setPackage("com.android.vending")
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, context.getString(R.string.unable_to_open_app), Toast.LENGTH_SHORT).show()
            }
            // Runs after the try block, so the review flag is cleared whether or not the store
            // opened.
            context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_need_review", false)
                .apply()
        }

        fun setVolumeControl(context: Context, mute: Boolean) {
            if (context is Activity) {
                // Int.MIN_VALUE equals AudioManager.USE_DEFAULT_STREAM_TYPE, so muting hands the
                // volume keys back to the system's default stream; otherwise they adjust media
                // volume.
                context.volumeControlStream = if (mute) Int.MIN_VALUE else AudioManager.STREAM_MUSIC
            }
        }
    }
}
