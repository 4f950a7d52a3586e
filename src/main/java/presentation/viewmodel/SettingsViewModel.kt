package presentation.viewmodel

import androidx.lifecycle.ViewModel
import app.audio.DectoneController
import app.recording.RecordingSequencer
import audio.AudioRouteManager
import audio2.SystemVolumeMonitor
import kotlinx.coroutines.flow.asStateFlow

class SettingsViewModel(
    private val sequencer: RecordingSequencer,
    val audioSettings: SystemVolumeMonitor,
    val mediaManager: DectoneController,
    deviceManager: AudioRouteManager
) : ViewModel() {

    /**
     * Read-only views over the sequencer's flows; changes still go through the sequencer.
     */
    val effectsState = sequencer.stateFlow.asStateFlow()
    val volumeState = sequencer.resultFlow.asStateFlow()
    /**
     * The volume monitor's state is exposed as is, under the balance name.
     */
    val balanceState = audioSettings.volumeFlow

    val deviceState = deviceManager.deviceState

    /** The quick test's sequencer, which the test screen drives. */
    val testRunnable get() = sequencer
}
