package app.lorranor

import android.view.View
import j7.f_2

class ProfileClickListener(
    private val target: Any, private val kind: Int,
) : View.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            // Kind 0 asks for confirmation, 1 runs target as a lambda, and any other kind casts
            // target to f_2.
            0 -> with(target as LorranorProfilesFragment) { showCloseDialog() }

            1 -> (target as (() -> Unit))()

            else -> with(target as f_2) {
                val editText = i
                // q runs only when i is non-null.
                if (editText != null) {
                    editText.text?.clear()
                    q()
                }
            }
        }
    }
}
