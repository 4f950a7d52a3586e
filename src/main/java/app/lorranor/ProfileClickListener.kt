package app.lorranor

import android.view.View

class ProfileClickListener(
    private val target: Any, private val kind: Int,
) : View.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            // Kind 0 asks for confirmation, 1 runs target as a lambda.
            0 -> with(target as LorranorProfilesFragment) { showCloseDialog() }

            1 -> (target as (() -> Unit))()
        }
    }
}
