/*
 * Resolves splash screen attributes from the activity theme and switches the activity to the
 * post-splash theme when one is declared. waitForFirstDraw stores a keep-on-screen condition and
 * registers a pre-draw listener on the content view, passing it this helper.
 */
package app.startup

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.core.splashscreen.SplashScreen.KeepOnScreenCondition
import com.media.hearmoon.R

open class SplashScreenHelper(val activity: Activity) {
    /**
     * Starts as a condition that always returns false and is replaced by waitForFirstDraw.
     */
    var callback: KeepOnScreenCondition

    init {
        this.callback = KeepOnScreenCondition { false }
    }

    open fun applySplashTheme() {
        val typedValue = TypedValue()
        val theme = activity.theme
        theme.resolveAttribute(R.attr.windowSplashScreenBackground, typedValue, true)
        if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, typedValue, true)) {
            theme.getDrawable(typedValue.resourceId)
        }
        theme.resolveAttribute(R.attr.splashScreenIconSize, typedValue, true)
        applyPostSplashTheme(theme, typedValue)
    }

    open fun waitForFirstDraw(callback: KeepOnScreenCondition) {
        this.callback = callback
        // The !! throws if the content view is missing, for example before setContentView has run.
        val contentView = activity.findViewById<View>(android.R.id.content)!!
        contentView.viewTreeObserver.addOnPreDrawListener(SplashPreDrawListener(this, contentView))
    }

    fun applyPostSplashTheme(theme: Resources.Theme, typedValue: TypedValue) {
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true)) {
            val postSplashScreenTheme = typedValue.resourceId
            // A resolved resource id of 0 names no theme, so setTheme is skipped.
            if (postSplashScreenTheme != 0) {
                activity.setTheme(postSplashScreenTheme)
            }
        }
    }

}
