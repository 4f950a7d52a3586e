/*
 * Drives the test screen from the view model's processingStateFlow, storing each emitted TestState
 * in fragment.testState and then setting view ranges, indicator drawables, labels and tone
 * playback for that step. L1 and L3 start a tone thread for the left and right ear over the full
 * 40–8000 Hz span. L2 and L4 narrow that span around the frequency reached. COMPLETED builds a
 * TinnitusProfile from the left values parked in L3 and the current right values, resets the state
 * to IDLE and swaps in LorranorProfilesFragment. The fragment fields currentFrequency,
 * currentVolume, chosenFrequency, frequencyRangeHz and minFrequencyHz are the state these branches
 * share.
 */
package app.lorranor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.audio2.Ear
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestFragment
import com.media.hearmoon.R
import model.TinnitusProfile

/** Collects the test state while the fragment is at least CREATED and updates the screen for each step. */
internal class LifecycleStartCoroutine(
    private val fragment: LorranorTestFragment,
) {
    /**
     * repeatOnLifecycle suspends the caller until the lifecycle is DESTROYED. With CREATED as the
     * bound, the collecting block runs from creation to destruction, so state changes are still
     * applied while the fragment is stopped.
     */
    suspend fun run() {
        fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.processingStateFlow.collect { state ->
                fragment.testState = state
                when (state) {
                    TestState.IDLE -> {
                        // frequencyRangeHz holds the width of the range, not its top: 7960 = 8000 −
                        // 40.
                        fragment.frequencyRangeHz = 7960.0
                        fragment.minFrequencyHz = 40.0
                        fragment.binding.lorranorTestView.setMinFrequency(40)
                        fragment.binding.lorranorTestView.setMaxFrequency(8000)
                        fragment.binding.lorranorTestView.setMaxVolume(0)
                        fragment.binding.lorranorTestView.showIndicator = false
                        // Any lorranorFreqFlow value other than the empty string selects the renew
                        // label; the empty string selects the start label.
                        val startLabel =
                            if (fragment.viewModel.audioEffectsManager.lorranorFreqFlow.value != "") {
                                fragment.resources.getString(R.string.renew_lorranor)
                            } else {
                                fragment.resources.getString(R.string.lorranor_start)
                            }
                        fragment.binding.actionButton
                            .setText(startLabel)
                    }

                    TestState.L1 -> {
                        fragment.frequencyRangeHz = 7960.0
                        fragment.minFrequencyHz = 40.0
                        // configureTestView takes the lower and upper bounds in Hz plus a third
                        // argument, which is 10 in the full-range steps (L1, L3) and 8 in the
                        // narrowed ones (L2, L4).
                        fragment.configureTestView(
                            40,
                            8000,
                            10,
                        )
                        // Each pair maps indicator position 1–4 to a drawable. Exactly one
                        // position gets an _e drawable and the others _d, and that position
                        // follows the step: 1 in L1, 2 in L2, 3 in L3, 4 in L4.
                        fragment.updateIndicators(
                            Pair(1, R.drawable.svg_lorranor_l_1_e),
                            Pair(2, R.drawable.svg_lorranor_l_2_d),
                            Pair(3, R.drawable.svg_lorranor_r_1_d),
                            Pair(4, R.drawable.svg_lorranor_r_2_d),
                        )
                        // The skip row is made visible only in the full-range steps, L1 and L3,
                        // and is hidden again in L2 and L4.
                        fragment.binding.skipLayout.visibility =
                            android.view.View.VISIBLE
                        fragment.binding.skipText.text =
                            fragment.resources.getString(R.string.lorranor_skip_left_ear)
                        fragment.binding.volumeText.visibility =
                            android.view.View.INVISIBLE
                        fragment.binding.frequencyText.visibility =
                            android.view.View.INVISIBLE
                        fragment.binding.actionButton.text =
                            fragment.resources.getString(R.string.lorranor_continue)
                        // Any earlier tone thread is interrupted before the left-ear one starts;
                        // throws if toneGenerator is null.
                        with(fragment.toneGenerator!!) {
                            thread?.interrupt()
                            thread = ToneThread(Ear.LEFT)
                            thread!!.start()
                        }
                    }
                    TestState.L2 -> {
                        // toInt truncates toward zero, so a currentFrequency of 1234.9 gives a
                        // chosenFrequency of 1234.
                        fragment.chosenFrequency = fragment.currentFrequency.toInt()

                        // Narrow the range to ±1000 Hz around the chosen frequency, kept within 40–8000 Hz
                        var lowerHz = 40.0
                        // Example: at 500 Hz, belowHz is −500, so lowerHz stays 40, upperHz is
                        // 1500 and the width is 1460. At 7500 Hz, upperHz is clamped from 8500 to
                        // 8000 and lowerHz is 6500, giving a width of 1500.
                        val belowHz = fragment.currentFrequency - 1000
                        if (!(belowHz < 40.0)) {
                            lowerHz = belowHz
                        }
                        var upperHz = fragment.currentFrequency + 1000
                        if (upperHz > 8000.0) {
                            upperHz = 8000.0
                        }

                        // As in IDLE and L1, frequencyRangeHz holds the width and minFrequencyHz
                        // the bottom. The width is below 2000 only when one of the bounds was
                        // clamped.
                        fragment.frequencyRangeHz = upperHz - lowerHz
                        fragment.minFrequencyHz = lowerHz

                        // toInt truncates the bounds passed to the view: 1234.5 Hz gives 234 to
                        // 2234, while minFrequencyHz keeps 234.5.
                        fragment.configureTestView(
                            lowerHz.toInt(),
                            upperHz.toInt(),
                            8,
                        )
                        fragment.updateIndicators(
                            Pair(1, R.drawable.svg_lorranor_l_1_d),
                            Pair(2, R.drawable.svg_lorranor_l_2_e),
                            Pair(3, R.drawable.svg_lorranor_r_1_d),
                            Pair(4, R.drawable.svg_lorranor_r_2_d),
                        )
                        fragment.binding.volumeText.visibility =
                            android.view.View.VISIBLE
                        fragment.binding.volumeText.text =
                            fragment.resources
                                .getString(R.string.lorranor_volume, fragment.currentVolume)
                        fragment.binding.frequencyText.visibility =
                            android.view.View.VISIBLE
                        fragment.binding.frequencyText.text =
                            fragment.resources
                                .getString(R.string.lorranor_frequency, fragment.chosenFrequency)
                        fragment.binding.skipLayout.visibility =
                            android.view.View.INVISIBLE
                        fragment.binding.actionButton.text =
                            fragment.resources.getString(R.string.lorranor_my_frequency)
                    }
                    TestState.L3 -> {
                        // The values reached so far are parked before the shared fields are
                        // zeroed: the frequency in leftFrequency, the volume in leftVolume.
                        // COMPLETED reads them back from there.
                        fragment.leftFrequency = fragment.currentFrequency
                        fragment.leftVolume = fragment.currentVolume

                        // Zeroing these fields makes the right-ear steps start from 0 instead of
                        // the left-ear values, which are kept only in leftFrequency and
                        // leftVolume.
                        fragment.currentFrequency = 0.0
                        fragment.chosenFrequency = 0
                        fragment.currentVolume = 0

                        fragment.frequencyRangeHz = 7960.0
                        fragment.minFrequencyHz = 40.0
                        fragment.configureTestView(
                            40,
                            8000,
                            10,
                        )
                        fragment.updateIndicators(
                            Pair(1, R.drawable.svg_lorranor_l_1_d),
                            Pair(2, R.drawable.svg_lorranor_l_2_d),
                            Pair(3, R.drawable.svg_lorranor_r_1_e),
                            Pair(4, R.drawable.svg_lorranor_r_2_d),
                        )
                        fragment.binding.skipLayout.visibility =
                            android.view.View.VISIBLE
                        fragment.binding.skipText.text =
                            fragment.resources.getString(R.string.lorranor_skip_right_ear)
                        fragment.binding.volumeText.visibility =
                            android.view.View.INVISIBLE
                        fragment.binding.frequencyText.visibility =
                            android.view.View.INVISIBLE
                        fragment.binding.actionButton.text =
                            fragment.resources.getString(R.string.lorranor_continue)
                        // This is the same swap as in L1, now with Ear.RIGHT, so the left-ear
                        // thread is interrupted here; it throws if toneGenerator is null.
                        with(fragment.toneGenerator!!) {
                            thread?.interrupt()
                            thread = ToneThread(Ear.RIGHT)
                            thread!!.start()
                        }
                    }
                    TestState.L4 -> {
                        // L4 repeats the L2 narrowing for the right ear, so any change to the
                        // ±1000 Hz rule or the 40–8000 Hz limits has to be made in both branches.
                        fragment.chosenFrequency = fragment.currentFrequency.toInt()

                        // Narrow the range to ±1000 Hz around the chosen frequency, kept within 40–8000 Hz
                        var lowerHz = 40.0
                        val belowHz = fragment.currentFrequency - 1000
                        if (!(belowHz < 40.0)) {
                            lowerHz = belowHz
                        }
                        var upperHz = fragment.currentFrequency + 1000
                        if (upperHz > 8000.0) {
                            upperHz = 8000.0
                        }

                        fragment.frequencyRangeHz = upperHz - lowerHz
                        fragment.minFrequencyHz = lowerHz

                        fragment.configureTestView(
                            lowerHz.toInt(),
                            upperHz.toInt(),
                            8,
                        )
                        fragment.updateIndicators(
                            Pair(1, R.drawable.svg_lorranor_l_1_d),
                            Pair(2, R.drawable.svg_lorranor_l_2_d),
                            Pair(3, R.drawable.svg_lorranor_r_1_d),
                            Pair(4, R.drawable.svg_lorranor_r_2_e),
                        )
                        fragment.binding.volumeText.visibility =
                            android.view.View.VISIBLE
                        fragment.binding.volumeText.text =
                            fragment.resources
                                .getString(R.string.lorranor_volume, fragment.currentVolume)
                        fragment.binding.frequencyText.visibility =
                            android.view.View.VISIBLE
                        fragment.binding.frequencyText.text =
                            fragment.resources
                                .getString(R.string.lorranor_frequency, fragment.chosenFrequency)
                        fragment.binding.skipLayout.visibility =
                            android.view.View.INVISIBLE
                        fragment.binding.actionButton.text =
                            fragment.resources.getString(R.string.lorranor_my_frequency)
                    }
                    TestState.COMPLETED -> {
                        // Both frequencies come from currentFrequency (leftFrequency was copied
                        // from it in L3), not from the truncated chosenFrequency, so any
                        // fractional part is kept in the profile.
                        val result =
                            TinnitusProfile(
                                leftVolume = fragment.leftVolume,
                                leftFrequency = fragment.leftFrequency,
                                rightVolume = fragment.currentVolume,
                                rightFrequency = fragment.currentFrequency,
                            )
                        fragment.viewModel.lastResult.value = result
                        // Stops the tone and drops the thread reference; throws if toneGenerator
                        // is null.
                        with(fragment.toneGenerator!!) {
                            thread?.interrupt()
                            thread = null
                        }
                        // Because processingState is reset to IDLE here, the view model is not
                        // left holding COMPLETED once this screen has been replaced.
                        fragment.viewModel.processingState.value = TestState.IDLE
                        val bundle =
                            android.os.Bundle().apply {
                                // The flag is passed under this exact key string; any reader of
                                // these arguments must use the same key.
                                putBoolean("Bundle Lorranor Tested", true)
                            }
                        // replace removes this test fragment from container_fragment. No
                        // back-stack entry is added, so Back does not return to the test.
                        LorranorProfilesFragment().apply { arguments = bundle }
                            .run {
                                fragment.requireActivity().supportFragmentManager.beginTransaction()
                                    .replace(R.id.container_fragment, this).commit()
                            }
                    }
                }
            }
        }
    }
}
