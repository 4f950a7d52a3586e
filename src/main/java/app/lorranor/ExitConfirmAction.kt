/*
 * Stopping depends on the fragment's testState. In IDLE the tone thread is interrupted, its
 * reference cleared and the activity finished at once. In every other state a yes/no dialog is
 * shown instead: CloseTestConfirmListener performs the same stop-and-finish on yes, and
 * NoClickListener handles no.
 */
package app.lorranor

import androidx.appcompat.app.AlertDialog
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestFragment
import com.media.hearmoon.R

/** Closes the screen right away when idle, otherwise asks for confirmation first. */
internal class ExitConfirmAction(
    private val fragment: LorranorTestFragment,
) : () -> Unit {
    override fun invoke() {
        if (fragment.testState == TestState.IDLE) {
            fragment.toneGenerator?.thread?.interrupt()
            fragment.toneGenerator?.thread = null
            fragment.requireActivity().finish()
        } else {
            val builder =
                AlertDialog.Builder(fragment.requireContext())
                    .setMessage(fragment.requireContext().getString(R.string.close_lorranor_test))
                    .setPositiveButton(
                        fragment.requireContext().getString(R.string.yes),
                        CloseTestConfirmListener(fragment),
                    ).setNegativeButton(
                        fragment.requireContext().getString(R.string.no),
                        NoClickListener(),
                    )
            builder.create().show()
        }
    }
}
