/*
 * Draws the transcriber's font-size menu as a panel that fills the enclosing Box and is anchored
 * to its bottom centre. It is inset by the large padding on every side, plus a further bottom
 * inset that keeps it above the player's control buttons. The current size and both callbacks go
 * straight to RecognizerContentMenuFontSizes, which renders the menu itself.
 */
package app.player2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.ui.common.RecognizerContentMenuFontSizes
import com.media.hearmoon.R

/**
 * The transcriber's font-size menu over the player, laid out like LanguageMenuOverlay's language
 * menu; boxScope is the enclosing Box.
 */
@Composable
fun FontSizeMenuOverlay(
    boxScope: BoxScope,
    fontSize: Int,
    onFontSizeSelected: (Int) -> Unit,
    onCancel: () -> Unit,
) {
    Box(
        modifier = with(boxScope) {
            // The two paddings add up, so the bottom inset is padding_big plus
            // padding_player_controls_btns. The fills take only the space left inside both. align
            // exists only in BoxScope, which is why the chain is built with the caller's boxScope
            // as receiver.
            Modifier
                .padding(dimensionResource(R.dimen.padding_big))
                .padding(bottom = dimensionResource(R.dimen.padding_player_controls_btns))
                .fillMaxWidth()
                .fillMaxHeight()
                .align(Alignment.BottomCenter)
        },
    ) {
        RecognizerContentMenuFontSizes(fontSize, onFontSizeSelected, onCancel)
    }
}
