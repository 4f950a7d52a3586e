/*
 * Passes each profile it receives straight to the wrapped callback.
 */
package app.navigation

import app.model.Profile

class SelectionCallback(
    private val callback: (Profile) -> Unit
) : Function1<Profile, Unit> {
    override fun invoke(item: Profile) {
        callback.invoke(item)
    }
}
