/*
 * Exposes the profile name hint composable through one named field.
 */
package ui.hearingtest

import androidx.compose.runtime.Composable

internal object SaveProfileComposables {
    val saveProfileLambda: @Composable () -> Unit = ProfileNameHintLambda.instance
}
