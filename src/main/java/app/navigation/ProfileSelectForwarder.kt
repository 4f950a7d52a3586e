package app.navigation

import app.model.Profile

/**
 * Passes the profile straight to onSelect, adding no behaviour.
 */
class ProfileSelectForwarder(
    val onSelect: (Profile) -> Unit,
) : (Profile) -> Unit {

    override fun invoke(p1: Profile) {
        onSelect.invoke(p1)
    }
}
