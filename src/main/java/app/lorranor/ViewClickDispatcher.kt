/*
 * A click with kind 0 casts target to LorranorTestFragment, which throws if target has another
 * type. It then moves processingState from L1 to L3 or from L3 to COMPLETED. Other kinds and other
 * states do nothing.
 */
package app.lorranor

import android.view.View
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestFragment

/** Shared click listener; [kind] selects how [target] is handled. */
internal class ViewClickDispatcher(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> run {
                val fragment = target as LorranorTestFragment
                when (fragment.testState) {
                    TestState.L1 -> fragment.viewModel.processingState.value = TestState.L3
                    TestState.L3 -> fragment.viewModel.processingState.value = TestState.COMPLETED
                    else -> return@run
                }
            }
        }
    }
}
