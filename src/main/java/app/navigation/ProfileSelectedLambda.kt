/*
 * A profile callback that ignores its argument and does nothing.
 */
package app.navigation

import app.model.Profile

object ProfileSelectedLambda : (Profile) -> Unit {

    override fun invoke(profile: Profile) {
    }
}
