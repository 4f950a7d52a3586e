package app.hearing

import app.preset.Preset
import app.preset.PresetState
import app.profile.ProfileState

/** What the hearing-aid screen shows: the app state, whether work or a profile load is running, the preset. */
data class HearingAidScreenState(
    val profileState: ProfileState = ProfileState.ProfileUnset,
    val working: Boolean = false,
    val loading: Boolean = false,
    val presetState: PresetState = PresetState.Inactive(Preset.Default),
)
