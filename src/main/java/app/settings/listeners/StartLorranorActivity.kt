/*
 * Starts LorranorActivity through an explicit intent from the held context. It checks no
 * permission itself, so the toggle handler calls it only once record audio is granted.
 */
package app.settings.listeners

import android.content.Context
import android.content.Intent
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorActivity

class StartLorranorActivity(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(
                context,
                LorranorActivity::class
                    .java
            )
        )
    }
}
