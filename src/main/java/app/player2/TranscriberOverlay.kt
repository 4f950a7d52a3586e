/*
 * Supplies the speech-to-text panel shown over the player. invoke draws a Box aligned to the
 * bottom centre and hands every constructor value on to RecognizerContent, which renders the
 * recognized texts and the panel's buttons. The panel's height follows transcriberReady through an
 * animated fraction. When the model becomes ready or stops being ready, the panel grows or shrinks
 * over 500 ms instead of jumping.
 */
package app.player2

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.recognition.RecognizedText
import app.ui.common.RecognizerContent
import com.media.hearmoon.R

/**
 * Supplies the content of an AnimatedVisibility; boxScope is the enclosing Box, kept so the outer
 * layout can align this overlay.
 */
class TranscriberOverlay(
    val transcriberReady: Boolean,
    val boxScope: BoxScope,
    val recognizedTexts: List<RecognizedText>,
    val fontSize: Int,
    val expanded: Boolean,
    val onExpandClick: () -> Unit,
    val onHideClick: () -> Unit,
    val onLanguageClick: () -> Unit,
    val onFontSizeClick: () -> Unit,
    val selectedLanguage: String,
): @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Shrinks the controls to 60% of the height while inactive.
        val heightFraction by animateFloatAsState(if (transcriberReady) 1f else 0.6f, tween(500))
        // Worked example: with 800 px of height left after padding, the panel is 800 px when ready
        // and 480 px when not. A change in readiness restarts the tween from whatever fraction is
        // showing at that moment.
        Box(
            modifier = with(boxScope) {
                // Unlike the two menus, only start, end and bottom are padded, so the panel at
                // full height reaches the top of the Box.
                Modifier
                    .padding(
                        start = dimensionResource(R.dimen.padding_big),
                        end = dimensionResource(R.dimen.padding_big),
                        bottom = dimensionResource(R.dimen.padding_player_controls_btns),
                    )
                    .fillMaxWidth()
                    .fillMaxHeight(heightFraction)
                    .align(Alignment.BottomCenter)
            },
        ) {
            // Arguments are positional, so their order must match RecognizerContent's parameters.
            RecognizerContent(
                recognizedTexts, fontSize, transcriberReady, expanded, onExpandClick, onHideClick, onLanguageClick, onFontSizeClick, selectedLanguage,
            )
        }
    }
}
