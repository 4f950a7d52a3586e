/*
 * Draws the language at a given position of keys as a selectable item, followed by a spacer. The
 * item counts as selected when its position equals the shared selectedIndex state, and tapping it
 * writes that position, so items reading the same state recompose.
 */
package app.ui.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.media.hearmoon.R

internal class LanguageListItem(
    private val keys: Array<Any?>,
    private val selectedIndex: MutableIntState
) {
    @Composable
    operator fun invoke(position: Int) {
        // keys must hold Strings; any other element makes this cast throw.
        val item = keys[position] as String
        RecognizerLanguageItem(
            position == selectedIndex.intValue,
            item
        ) {
            selectedIndex.intValue = position
        }
        Spacer(Modifier.height(dimensionResource(id = R.dimen.padding_normal)))
    }
}
