package app.lorranor

import android.view.View
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestFragment
import com.google.android.material.datepicker.q_2
import com.media.hearmoon.R
import ui.ClickTarget

/** Shared click listener; [kind] selects how [target] is handled. */
internal class ViewClickDispatcher(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {
    /**
     * The cast on each branch must match kind, or it throws ClassCastException.
     */
    override fun onClick(view: View?) {
        when (kind) {
            // Only L1 and L3 advance, to L3 and COMPLETED respectively, so L2 and L4 are skipped;
            // every other state is ignored.
            0 -> run {
                val fragment = target as LorranorTestFragment
                when (fragment.testState) {
                    TestState.L1 -> fragment.viewModel.processingState.value = TestState.L3
                    TestState.L3 -> fragment.viewModel.processingState.value = TestState.COMPLETED
                    else -> return@run
                }
            }
            1 -> run {
                val picker = target as q_2<*>
                picker.O0.isEnabled = picker.O().i()
                picker.M0.toggle()
                // Flips B0 between 0 and 1; the description below is chosen after the flip.
                picker.B0 = if (picker.B0 == 1) 0 else 1
                picker.M0.contentDescription =
                    picker.M0.getContext()
                        .getString(
                            if (picker.B0 == 1) R.string.mtrl_picker_toggle_to_calendar_input_mode else R.string.mtrl_picker_toggle_to_text_input_mode,
                        )
                picker.S()
            }
            else -> (target as ClickTarget).onClicked()
        }
    }
}
