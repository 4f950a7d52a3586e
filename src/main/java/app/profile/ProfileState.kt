/*
 * A profile is unset, off or on; off and on carry its type.
 */
package app.profile

sealed class ProfileState {
        object ProfileUnset : ProfileState()
        data class ProfileOff(val profileType: ProfileType) : ProfileState()
        data class ProfileOn(val profileType: ProfileType) : ProfileState()
    }
