/*
 * Runs a test in which the user moves a control on LorranorTestView to set the frequency and
 * volume of a playing tone. The fragment builds its view binding by hand and stops the recording
 * and playback held by the activity-scoped AudioProcessingViewModel. It then hands clicks, back
 * presses and a view-lifecycle coroutine to helper objects that receive the fragment itself. Those
 * helpers can read and change its public fields, such as testState and the stored results.
 * lorranorListener turns the view's two balances into Hz and percent, retunes the active tone and,
 * in some states, shows the values.
 */
package com.algorithm.hearmoon.presentation.screens.lorranor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.media.hearmoon.R
import databinding.TinnitusBinding
import databinding.ToolbarBinding
import kotlinx.coroutines.launch
import recorder.RecorderController
import app.lorranor.TestState
import app.lorranor.BackPressCallback
import app.lorranor.ExitConfirmAction
import app.lorranor.LifecycleStartCoroutine
import app.lorranor.TestStateClickListener
import app.lorranor.ProfileClickListener
import app.lorranor.ViewClickDispatcher
import app.tone.ToneGenerator
import presentation.viewmodel.AudioProcessingViewModel

class LorranorTestFragment : Fragment() {
    /**
     * Assigned in onCreateView; the listener and every method below read it, and reading it before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: TinnitusBinding
    var testState = TestState.IDLE

    /**
     * The chosen frequency as its label shows it, and the left ear volume kept for the result.
     */
    var chosenFrequency = 0
    var leftVolume = 0

    val toneGenerator = ToneGenerator()
    /**
     * Last volume percent from the listener, truncated toward zero: a balance of 0.257 gives 25.
     */
    var currentVolume = 0
    var leftFrequency = 0.0
    var currentFrequency = 0.0
    
    /**
     * With these defaults, a frequency balance of 0 maps to 40 Hz and a balance of 1 maps to 40 +
     * 7960 = 8000 Hz.
     */
    var minFrequencyHz = 40.0
    var frequencyRangeHz = 7960.0
    lateinit var viewModel: AudioProcessingViewModel

    val lorranorListener = object : LorranorTestView.LorranorListener {
        override fun onBalanceChanged(frequencyBalance: Double, volumeBalance: Double) {
            // Hz: the balance scaled by frequencyRangeHz, offset by minFrequencyHz
            val freqHz = frequencyBalance * frequencyRangeHz + minFrequencyHz
            currentFrequency = freqHz
            // Volume in percent; the tone gets it shifted down by 100 dB
            val volume = volumeBalance * 100
            // A balance of 0.3 gives volume 30.0 and db -70.0, so a balance of 1.0 reaches 0 dB.
            val db = volume - 100.0
            currentVolume = volume.toInt()
            // Live-update the currently playing tone
            val tone = toneGenerator.activeTone
            if (tone != null) {
                tone.frequency = freqHz
                tone.volumeDb = db
            }

            // Update UI text while testing (L2/L4)
            if (testState == TestState.L2 || testState == TestState.L4) {
                // Outside these states the texts keep their last values, while currentFrequency
                // and currentVolume still change.
                binding.frequencyText.text = resources.getString(R.string.lorranor_frequency, currentFrequency.toInt())
                binding.volumeText.text = resources.getString(R.string.lorranor_volume, currentVolume)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_lorranor_test, container, false)
        // Looks up every required view; the id of the first missing one is reported below
        var id = R.id.btn_start_lorranor
        run {
            // Each null result leaves run with id still naming that view, which is how the error
            // below knows which lookup failed.
            val startButton = ViewBindings.findChildViewById<Button>(view, id) ?: return@run
            id = R.id.iv_lorranor_l1
            val leftIndicator1 = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.iv_lorranor_l2
            val leftIndicator2 = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.iv_lorranor_r1
            val rightIndicator1 = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.iv_lorranor_r2
            val rightIndicator2 = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.lorranor_test_view
            val testView = ViewBindings.findChildViewById<LorranorTestView>(view, id) ?: return@run
            id = R.id.lorranor_test_view_layout
            ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.toolbar
            val toolbarView = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            val toolbar = ToolbarBinding.bind(toolbarView)
            id = R.id.tv_frequency_lorranor
            val frequencyText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_skip_lorranor
            val skipText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_skip_lorranor_layout
            val skipLayout = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.tv_volume_lorranor
            val volumeText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            binding = TinnitusBinding(
                view as ConstraintLayout,
                startButton,
                leftIndicator1,
                leftIndicator2,
                rightIndicator1,
                rightIndicator2,
                testView,
                toolbar,
                frequencyText,
                skipText,
                skipLayout,
                volumeText
            )
            // Because run is inline, this returns from onCreateView itself, so the throw below is
            // reached only when a lookup failed.
            return binding.root
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // One confirm action is shared by the back press callback and the close button, so both
        // exits take the same path.
        val exitConfirm = ExitConfirmAction(this)
        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed rather than piling up when it is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(
            owner = viewLifecycleOwner,
            onBackPressed = BackPressCallback(exitConfirm)
        )
        binding.toolbar.titleText.text = getString(R.string.lorranor_test)
        binding.toolbar.closeButton.setOnClickListener(ProfileClickListener(exitConfirm, 1))

        // Scoped to the activity, so other fragments of that activity get this same instance and
        // its media manager.
        viewModel = ViewModelProvider(requireActivity())[AudioProcessingViewModel::class.java]

        // Continuous recording, the recorder and playback are all stopped before the test starts;
        // the cast throws ClassCastException if getRecorder returns any other type.
        viewModel.mediaManager.getContinuousRecorder().stopContinuousRecording()
        (viewModel.mediaManager.getRecorder() as RecorderController).stopRecorder()
        viewModel.mediaManager.stopPlayback()

        binding.lorranorTestView.setOnLorranorListener(lorranorListener)
        binding.actionButton.setOnClickListener(TestStateClickListener(this))
        
        binding.skipLayout.setOnClickListener(ViewClickDispatcher(this, 0))

        viewLifecycleOwner.lifecycleScope.launch {
            LifecycleStartCoroutine(this@LorranorTestFragment).run()
        }
    }
    
    /**
     * Sets the frequency range and line count, fixes max volume at 0, and requests a redraw both
     * after turning the indicator on and after setting the line count.
     */
    fun configureTestView(minFrequency: Int, maxFrequency: Int, lines: Int) {
        binding.lorranorTestView.apply {
            setMinFrequency(minFrequency)
            setMaxFrequency(maxFrequency)
            setMaxVolume(0)
            showIndicator = true
            invalidate()
            setCountOfLines(lines)
            invalidate()
        }
    }

    fun updateIndicators(vararg levels: Pair<Int, Int>) {
        // Each pair is (slot, drawable resource): slots 1 and 2 are the left indicators, 3 and 4
        // the right. Any other slot makes the safe call skip, so getDrawable is not called at all.
        // A later pair for the same slot overwrites an earlier one.
        levels.forEach { (level, resource) ->
            when (level) {
                1 -> binding.leftIndicator1
                2 -> binding.leftIndicator2
                3 -> binding.rightIndicator1
                4 -> binding.rightIndicator2
                else -> null
            }?.setImageDrawable(
                ResourcesCompat.getDrawable(resources, resource, null)
            )
        }
    }
}
