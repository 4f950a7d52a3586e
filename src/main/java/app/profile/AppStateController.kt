package app.profile

import kotlinx.coroutines.flow.MutableStateFlow

/** Whether the hearing aid is on, and with which kind of profile; shared by the engine and the screens. */
class AppStateController {
    val state = MutableStateFlow<ProfileState>(ProfileState.ProfileUnset)

    val profileState: MutableStateFlow<ProfileState> get() = state
}
