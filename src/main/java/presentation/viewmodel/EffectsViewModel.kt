package presentation.viewmodel

import androidx.lifecycle.ViewModel
import app.audio.DectoneController
import app.recording.TestStateHolder
import audio.AudioRouteManager
import audio2.SystemVolumeMonitor
import kotlinx.coroutines.flow.asStateFlow

class EffectsViewModel(
    val repository: TestStateHolder,
    val audioSettings: SystemVolumeMonitor,
    val mediaManager: DectoneController,
    deviceManager: AudioRouteManager
) : ViewModel() {
    /**
     * Read-only views of the holder's flows; changes to stimulus, started or profile still go through
     * the holder.
     */
    val stimulusState = repository.stimulusState.asStateFlow()
    val started = repository.started.asStateFlow()
    val profileState = repository.profileState.asStateFlow()
    val volumeFlow = audioSettings.volumeFlow
    val deviceState = deviceManager.deviceState
}
