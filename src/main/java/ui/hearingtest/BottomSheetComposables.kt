/*
 * Exposes the close-icon composable from CloseIconLambda as one shared field.
 */
package ui.hearingtest

import androidx.compose.runtime.Composable

internal object BottomSheetComposables {
    val closeIconLambda: @Composable () -> Unit = CloseIconLambda.instance
}
