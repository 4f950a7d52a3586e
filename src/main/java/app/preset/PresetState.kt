package app.preset

/** Whether a preset is applied to the running hearing aid. */
sealed class PresetState {
    data class Active(val preset: Preset) : PresetState()
    data class Inactive(val preset: Preset) : PresetState()
}
