package app.startup

import android.app.Activity
import android.util.TypedValue

/** From Android 12 the system draws the splash screen itself: only the theme after it is applied. */
class SplashScreenApi31(activity: Activity) : SplashScreenHelper(activity) {
    override fun applySplashTheme() {
        applyPostSplashTheme(activity.theme, TypedValue())
    }
}
