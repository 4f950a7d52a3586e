/*
 * Opens a chooser for sending an email to the address in the string resources, with a preset
 * subject. If no activity can take the intent, a toast is shown.
 */
package app.settings.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.algorithm.App
import com.media.hearmoon.R
import androidx.core.content.ContextCompat

class SendFeedbackAction(val context: Context) : () -> Unit {
    override fun invoke() {
        val to = context.getString(R.string.email)
        val subject = context.getString(R.string.send_feedback)

        val email = Intent(Intent.ACTION_SEND)
        email.type = "text/email"
        email.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        email.putExtra(Intent.EXTRA_SUBJECT, subject)

        try {
            // The chooser lets the user pick a mail app, and the subject doubles as the chooser
            // title.
            val chooser = Intent.createChooser(email, subject)
            ContextCompat.startActivity(context, chooser, null)
        } catch (e: ActivityNotFoundException) {
            // The toast uses the application context from App.AppContextProvider, not the context
            // passed in.
            Toast.makeText(App.AppContextProvider.getContext(), App.AppContextProvider.getContext().getString(R.string.unable_to_open_app), Toast.LENGTH_LONG).show()
        }
    }
}
