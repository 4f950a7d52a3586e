package app.lorranor

import android.content.DialogInterface
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestFragment

/** Positive button of the close dialog: stops the tone thread and closes the screen. */
internal class CloseTestConfirmListener(
    private val owner: LorranorTestFragment,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Interrupt before dropping the reference, then finish() closes the whole activity.
        owner.toneGenerator?.thread?.interrupt()
        owner.toneGenerator?.thread = null
        owner.requireActivity().finish()
    }
}
