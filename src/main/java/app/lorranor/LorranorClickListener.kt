package app.lorranor

import android.view.View
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestFragment
import com.media.hearmoon.R

/**
 * kind selects the action: 0 casts target to LorranorHelperFragment. A target of the wrong type
 * throws ClassCastException.
 */
class LorranorClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = target as LorranorHelperFragment
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container_fragment, LorranorTestFragment())
                    .commit()
            }
        }
    }
}
