package app.preset

import kotlinx.coroutines.flow.MutableStateFlow

/** The hearing aid's preset and whether it is applied. */
class PresetManager {
    val presetState = MutableStateFlow<PresetState>(PresetState.Inactive(Preset.Default))
}
