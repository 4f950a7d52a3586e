/*
 * Supplies the language menu as content of the shape AnimatedVisibility takes. The object holds
 * the enclosing Box's scope, the selected model and two callbacks. Its invoke draws a panel that
 * fills the Box inside the large padding and the player-controls bottom inset, aligned to the
 * bottom centre. RecognizerContentMenuLanguages renders the menu itself from the selected model,
 * the change callback and the dismiss callback.
 */
package app.player2

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.ui.common.RecognizerContentMenuLanguages
import com.media.hearmoon.R

/**
 * Fills the full height of the outer Box, unlike TranscriberOverlay, which shrinks while
 * inactive.
 */
class LanguageMenuOverlay(
    val boxScope: BoxScope,
    val selectedModel: String,
    val onValueChange: (Int) -> Unit,
    val onDismiss: () -> Unit,
): @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Box(
            modifier = with(boxScope) {
                // The bottom inset is padding_big plus padding_player_controls_btns, which keeps
                // the menu clear of the control buttons. The fills take what remains after both
                // paddings, and align is reachable only through boxScope.
                Modifier
                    .padding(dimensionResource(R.dimen.padding_big))
                    .padding(bottom = dimensionResource(R.dimen.padding_player_controls_btns))
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .align(Alignment.BottomCenter)
            },
        ) {
            RecognizerContentMenuLanguages(selectedModel, onValueChange, onDismiss)
        }
    }
}
