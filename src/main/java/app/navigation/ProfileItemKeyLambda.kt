/*
 * A key function that reads the profile at the index, which throws if the index is out of range,
 * and always returns null.
 */
package app.navigation

import app.model.Profile

class ProfileItemKeyLambda(
    val profiles: List<Profile>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {

        profiles[index]
        return null

    }
}
