package presentation.viewmodel

import androidx.lifecycle.ViewModel
import app.audio.MediaManager
import audio2.AudioEffectsManager
import hearingtest.TestState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class AudioProcessingViewModel(
    val audioEffectsManager: AudioEffectsManager,
    val mediaManager: MediaManager,
) : ViewModel() {
    /**
     * Starts at TestState.IDLE, and lastResult starts null.
     */
    val processingState =
        MutableStateFlow(TestState.IDLE)

    /**
     * Current processing state
     */
    val processingStateFlow = processingState.asStateFlow()

    init {
        audioEffectsManager.lorranorFreqFlow
    }

    val lastResult = MutableStateFlow<String?>(null)

    /**
     * Last operation result
     */
    val lastResultFlow = lastResult.asStateFlow()
}
