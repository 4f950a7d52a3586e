package presentation.viewmodel

import androidx.lifecycle.ViewModel
import app.audio.DectoneController
import app.recording.RecordingSequencer
import audio.AudioRouteManager
import audio2.SystemVolumeMonitor
import kotlinx.coroutines.flow.asStateFlow

class SettingsViewModel(
    private val repository: RecordingSequencer,
    private val audioSettings: SystemVolumeMonitor,
    private val mediaManager: DectoneController,
    deviceManager: AudioRouteManager
) : ViewModel() {

    /**
     * Read-only views over the sequencer's flows; changes still go through the sequencer.
     */
    val effectsState = repository.effects.asStateFlow()
    val volumeState = repository.volume.asStateFlow()
    /**
     * The volume monitor's state is exposed as is, under the balance name.
     */
    val balanceState = audioSettings.state

    val deviceState = deviceManager.deviceState
}
