/*
 * Shows the left and right results of the last test as markers on two profile views, with volume
 * and frequency labels, and lets the user save that result or leave. onCreateView binds the
 * required children by hand and throws if one is missing; onViewCreated then reads binding, so
 * that order is needed. A coroutine collects lastResultFlow from the activity-scoped
 * AudioProcessingViewModel and stores each value in a Ref shared with the save listener. Back
 * presses and the toolbar close button both lead to showCloseDialog, whose positive button
 * finishes the activity.
 */
package app.lorranor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBindings
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorProfileView
import com.media.hearmoon.R
import databinding.TinnitusProfilesBinding
import databinding.ToolbarBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import model.TinnitusProfile
import presentation.viewmodel.AudioProcessingViewModel

class LorranorProfilesFragment : Fragment() {

    /**
     * lateinit, and assigned only when every child looked up in onCreateView is present.
     */
    lateinit var binding: TinnitusProfilesBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_lorranor_profiles, container, false)
        // Each required child is looked up in turn; the first missing id is reported below
        var viewId = R.id.btn_save_lorranor
        val saveButton = ViewBindings.findChildViewById<Button>(view, viewId)
        if (saveButton != null) {
            // guideline2, textView11 and textView12 are only checked for presence and are not kept
            // in the binding.
            viewId = R.id.guideline2
            if (ViewBindings.findChildViewById<Guideline>(view, viewId) != null) {
                viewId = R.id.textView11
                if (ViewBindings.findChildViewById<TextView>(view, viewId) != null) {
                    viewId = R.id.textView12
                    if (ViewBindings.findChildViewById<TextView>(view, viewId) != null) {
                        viewId = R.id.lorranor_profile_view_left
                        val profileViewLeft = ViewBindings.findChildViewById<LorranorProfileView>(view, viewId)
                        if (profileViewLeft != null) {
                            viewId = R.id.lorranor_profile_view_right
                            val profileViewRight = ViewBindings.findChildViewById<LorranorProfileView>(view, viewId)
                            if (profileViewRight != null) {
                                viewId = R.id.toolbar
                                val toolbarView = ViewBindings.findChildViewById<View>(view, viewId)
                                if (toolbarView != null) {
                                    // Wraps the included toolbar view; its titleText and
                                    // closeButton are used in onViewCreated.
                                    val toolbar = ToolbarBinding.bind(toolbarView)
                                    viewId = R.id.tv_frequency_lorranor_profiles_l
                                    val leftFrequencyText = ViewBindings.findChildViewById<TextView>(view, viewId)
                                    if (leftFrequencyText != null) {
                                        viewId = R.id.tv_frequency_lorranor_profiles_r
                                        // The right frequency TextView is checked but not stored,
                                        // so onViewCreated looks it up again with findViewById.
                                        if (ViewBindings.findChildViewById<TextView>(view, viewId) != null) {
                                            viewId = R.id.tv_volume_lorranor_profiles_l
                                            val leftVolumeText = ViewBindings.findChildViewById<TextView>(view, viewId)
                                            if (leftVolumeText != null) {
                                                viewId = R.id.tv_volume_lorranor_profiles_r
                                                val rightVolumeText = ViewBindings.findChildViewById<TextView>(view, viewId)
                                                if (rightVolumeText != null) {
                                                    // The cast assumes the layout root is a
                                                    // ConstraintLayout; any other root throws
                                                    // ClassCastException.
                                                    val root = view as ConstraintLayout
                                                    binding = TinnitusProfilesBinding(
                                                        root, saveButton, profileViewLeft, profileViewRight,
                                                        toolbar, leftFrequencyText, leftVolumeText, rightVolumeText
                                                    )
                                                    return root
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup; viewId still names the first missing child.
        val resourceName = view.resources.getResourceName(viewId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so this is the same AudioProcessingViewModel instance that other
        // fragments of that activity get through ViewModelProvider(requireActivity()).
        val lorranorViewModel = ViewModelProvider(requireActivity())[AudioProcessingViewModel::class.java]

        // A mutable holder shared with SaveLorranorClickListener, so a click reads whatever
        // profile was collected last.
        val latestProfile = Ref.ObjectRef<TinnitusProfile?>()

        // Tied to viewLifecycleOwner, so the callback is removed when this view is destroyed.
        // While it is active, a back press shows the confirmation dialog instead of leaving at
        // once.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { showCloseDialog() }

        binding.toolbar.titleText.text = getString(R.string.lorranor_test)
        // Kind 0 makes ProfileClickListener call showCloseDialog on this fragment, the same path a
        // back press takes.
        binding.toolbar.closeButton.setOnClickListener(ProfileClickListener(this, 0))

        // Launched in the view's scope, so the collection ends when the view is destroyed.
        // repeatOnLifecycle restarts it whenever the lifecycle comes back to at least CREATED.
        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                lorranorViewModel.lastResultFlow.collect {
                    // Stored before the null check, so a null emission also clears the profile and
                    // a later save click then does nothing.
                    latestProfile.element = it
                    // Null results skip the view updates and leave the last markers and labels on
                    // screen.
                    it?.let { profile ->
                        binding.profileViewLeft.apply {
                            val leftVolume = profile.leftVolume
                            val leftFrequency = profile.leftFrequency
                            // Both markers are scaled by density; for example, a volume of 10 with
                            // a density of 3 gives a marker of 30.
                            volumeMarker = leftVolume * density
                            frequencyMarker = leftFrequency.toFloat() * density
                            // Requests a redraw so the new marker values are drawn.
                            invalidate()

                            binding.leftVolumeText.text = getString(
                                R.string.lorranor_volume, leftVolume
                            )
                            // toInt drops any fractional part; for example, 440.7 is shown as 440.
                            binding.leftFrequencyText.text = getString(
                                R.string.lorranor_frequency, leftFrequency.toInt()
                            )
                        }

                        binding.profileViewRight.apply {
                            val rightVolume = profile.rightVolume
                            val rightFrequency = profile.rightFrequency
                            // Uses the same density scaling as the left view, applied to the right
                            // ear's values.
                            volumeMarker = rightVolume * density
                            frequencyMarker = rightFrequency.toFloat() * density
                            invalidate()

                            binding.rightVolumeText.text = getString(
                                R.string.lorranor_volume, rightVolume
                            )
                            // This label is not in the binding, so it is looked up from the root
                            // view on every emission; !! throws if it is absent.
                            view.findViewById<TextView>(R.id.tv_frequency_lorranor_profiles_r)!!.text = getString(
                                R.string.lorranor_frequency, rightFrequency.toInt()
                            )
                        }
                    }
                }
            }
        }

        // The listener reads latestProfile.element at click time, so it sees profiles collected after
        // this line runs.
        binding.saveButton.setOnClickListener(
            SaveLorranorClickListener(latestProfile, lorranorViewModel, this)
        )
    }

    /**
     * Builds a new yes/no dialog on each call. Yes goes to ExitDialogListener, which finishes the
     * activity; no goes to NoClickListener.
     */
    fun showCloseDialog() {
        AlertDialog.Builder(requireContext()).apply {
            setTitle(requireContext().getString(R.string.close_lorranor_test))

            setPositiveButton(
                requireContext().getString(R.string.yes), ExitDialogListener(this@LorranorProfilesFragment)
            )

            setNegativeButton(requireContext().getString(R.string.no), NoClickListener())

            // create builds the dialog from the builder's settings, and show displays it.
            create().show()
        }
    }
}
