/*
 * Turns a star rating into a follow-up action: ratings above 3 go to AppUtils.rateApp, while lower
 * ratings open an email chooser and then store sp_need_review as false. Every path ends by setting
 * the shared done state to true, so the caller can close the dialog whatever the outcome.
 */
package review

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.hearing.AppUtils
import com.media.hearmoon.R

class RatingSubmitAction(
    val context: Context,
    val done: MutableState<Boolean>
): (Int) -> Unit {
    override fun invoke(rate: Int) {
        // Only ratings of 4 or 5 take this branch; 0, and any negative value, fall into the
        // feedback path below.
        if (rate > 3) {
            AppUtils.rateApp(context)
        } else {
            var feedbackBody = ""
            // A rating of 0 leaves the body empty, while a rating of 2, for example, yields "rate
            // = 2" followed by a blank line.
            if (rate > 0) feedbackBody = "rate = ${rate}\n\n"
            // Compose feedback email
            val feedbackSubject = context.getString(
                R.string.feedback_subject,
                context.getString(R.string.app_name)
            )
            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.email)))
                putExtra(Intent.EXTRA_SUBJECT, feedbackSubject)
                putExtra(Intent.EXTRA_TEXT, feedbackBody)
            }
            try {
                context.startActivity(
                    Intent.createChooser(
                        emailIntent,
                        context.getString(R.string.feedback_choose_email_client)
                    )
                )
            } catch (_: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    context.getString(R.string.unable_to_open_app),
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Disable review dialog
            val sp = context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
            // This flag is written even when no email app could be opened.
            sp.edit().putBoolean("sp_need_review", false).apply()
        }

        done.value = true
    }
}
