/*
 * Wraps a profile callback and passes each profile straight through to it.
 */
package app.navigation

import app.model.Profile

class ProfileSelectForwarder(
    val onSelect: (Profile) -> Unit,
) : (Profile) -> Unit {

    override fun invoke(profile: Profile) {
        onSelect.invoke(profile)
    }
}
