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
     * Read-only views of the holder's flows; changes to effects, preset or volume still go through
     * the holder.
     */
    val effectsState = repository.stimulusState.asStateFlow()
    val presetState = repository.started.asStateFlow()
    val volumeState = repository.profileState.asStateFlow()
    val enabledFlow = audioSettings.state
    val deviceState = deviceManager.deviceState
}
