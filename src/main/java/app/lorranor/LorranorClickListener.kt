package app.lorranor

import android.text.method.PasswordTransformationMethod
import android.view.View
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestFragment
import com.media.hearmoon.R
import j7.v_2

/**
 * kind selects the action: 0 casts target to LorranorHelperFragment, any other value casts it to
 * v_2. A target of the wrong type throws ClassCastException.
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

            else -> {
                val presenter = target as v_2
                presenter.f?.run {
                    // Swapping the transformation method can move the cursor, so the selection end
                    // is saved first and restored below. A negative value means there is no
                    // selection to restore.
                    val cursorPosition = selectionEnd

                    val currentTransformation = transformationMethod

                    // This toggles between masked and plain text.
                    transformationMethod = if (currentTransformation is PasswordTransformationMethod) {
                        null
                    } else {
                        PasswordTransformationMethod.getInstance()
                    }

                    if (cursorPosition >= 0) {
                        setSelection(cursorPosition)
                    }

                    presenter.q()
                }
            }
        }
    }
}
