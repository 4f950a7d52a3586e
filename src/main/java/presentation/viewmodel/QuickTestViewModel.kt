package presentation.viewmodel

import androidx.lifecycle.ViewModel
import app.audio.DectoneController
import app.recording.ToneTestSequencer
import audio.AudioRouteManager
import audio2.SystemVolumeMonitor
import kotlinx.coroutines.flow.asStateFlow

class QuickTestViewModel(
    private val sequencer: ToneTestSequencer,
    val audioSettings: SystemVolumeMonitor,
    val mediaManager: DectoneController,
    deviceManager: AudioRouteManager
) : ViewModel() {

    /**
     * Read-only views over the sequencer's flows; changes still go through the sequencer.
     */
    val stimulusState = sequencer.stateFlow.asStateFlow()
    val profileState = sequencer.resultFlow.asStateFlow()
    /**
     * The volume monitor's state is exposed as is.
     */
    val volumeFlow = audioSettings.volumeFlow

    val deviceState = deviceManager.deviceState

    /** The quick test's sequencer, which the test screen drives. */
    val testSequencer get() = sequencer
}
