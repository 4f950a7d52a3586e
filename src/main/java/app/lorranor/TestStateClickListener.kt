/*
 * Moves the test fragment to its next stage on each click by writing a TestState into
 * viewModel.processingState. The new state is chosen from testState's ordinal, from 0 giving L1 up
 * to 4 giving COMPLETED, so the enum's order decides the mapping.
 */
package app.lorranor

import android.view.View
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestFragment

class TestStateClickListener(
    private val fragment: LorranorTestFragment,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.apply {
            // Advance to the next test stage; later stages leave the state unchanged
            val nextState = when (testState.ordinal) {
                0 -> TestState.L1
                1 -> TestState.L2
                2 -> TestState.L3
                3 -> TestState.L4
                4 -> TestState.COMPLETED
                else -> return
            }
            viewModel.processingState.value = nextState
        }
    }
}
