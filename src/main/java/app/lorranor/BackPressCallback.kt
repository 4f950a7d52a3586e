package app.lorranor

import androidx.activity.OnBackPressedCallback

/** Body of the back-press callback; runs [callback]. */
internal class BackPressCallback(
    private val callback: () -> Unit,
) : (OnBackPressedCallback) -> Unit {
    /**
     * The callback argument is ignored; only callback runs.
     */
    override fun invoke(onBackPressedCallback: OnBackPressedCallback) {
        callback()
    }
}
