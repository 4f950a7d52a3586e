package app.startup

import android.view.View
import android.view.ViewTreeObserver

/** Holds the first frame back while the splash helper's condition says to keep the splash on screen. */
class SplashPreDrawListener(private val helper: SplashScreenHelper, private val view: View) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        if (helper.callback.shouldKeepOnScreen()) {
            return false
        }
        view.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}
