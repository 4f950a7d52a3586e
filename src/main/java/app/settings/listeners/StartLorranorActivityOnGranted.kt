package app.settings.listeners

import android.content.Context
import android.content.Intent
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorActivity

/**
 * Starts LorranorActivity from the given context, as StartLorranorActivity does.
 */
class StartLorranorActivityOnGranted(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(context, LorranorActivity::class.java))
    }
}
