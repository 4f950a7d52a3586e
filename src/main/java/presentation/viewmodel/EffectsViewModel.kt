package presentation.viewmodel

import androidx.lifecycle.ViewModel
import app.audio.DectoneController
import app.recording.TestStateHolder
import audio.AudioRouteManager
import audio2.SystemVolumeMonitor
import kotlinx.coroutines.flow.asStateFlow

class EffectsViewModel(
    private val repository: TestStateHolder,
    private val audioSettings: SystemVolumeMonitor,
    private val mediaManager: DectoneController,
    deviceManager: AudioRouteManager
) : ViewModel() {
    /**
     * Read-only views of the holder's flows; changes to effects, preset or volume still go through
     * the holder.
     */
    val effectsState = repository.effects.asStateFlow()
    val presetState = repository.preset.asStateFlow()
    val volumeState = repository.volume.asStateFlow()
    val enabledFlow = audioSettings.state
    val deviceState = deviceManager.deviceState
}
