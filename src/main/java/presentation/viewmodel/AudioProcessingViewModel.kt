/*
 * Holds a processing state that starts at TestState.IDLE and a last TinnitusProfile result that
 * starts null. Each is a mutable flow with a read-only view, and nothing in this class writes
 * either of them.
 */
package presentation.viewmodel

import androidx.lifecycle.ViewModel
import app.audio.DectoneController
import audio2.AudioEffectsManager
import app.lorranor.TestState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import model.TinnitusProfile

class AudioProcessingViewModel(
    val audioEffectsManager: AudioEffectsManager,
    val mediaManager: DectoneController,
) : ViewModel() {
    val processingState =
        MutableStateFlow(TestState.IDLE)

    /**
     * Current processing state
     */
    val processingStateFlow = processingState.asStateFlow()

    val lastResult = MutableStateFlow<TinnitusProfile?>(null)

    /**
     * Last operation result
     */
    val lastResultFlow = lastResult.asStateFlow()
}
