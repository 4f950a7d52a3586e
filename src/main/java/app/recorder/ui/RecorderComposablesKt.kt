/*
 * Draws the recording screen in Jetpack Compose. Every value arrives as a parameter and every
 * press goes back out through a callback, so the only state kept here is animation state.
 * RecorderProcessContent stacks a timer, two level visualisers, a speech-to-text button and the
 * transport buttons. Over them it lays a recognizer panel and two option menus, each shown by its
 * own visibility flag. TimerContent splits a millisecond timestamp into hour, minute and second
 * fields that TimerComponent draws. RecorderButtons chooses the record button's look and which
 * label is highlighted by comparing the recorder state with RECORDING_TO_FILE.
 */
package app.recorder.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.recognition.RecognizedText
import recording.Recorder.RecordingState
import app.theme.AppColors
import app.ui.common.RecognizerContent
import app.ui.common.RecognizerContentMenuFontSizes
import app.ui.common.RecognizerContentMenuLanguages
import com.media.hearmoon.R
import presentation.viewmodel.RecorderViewModel
import java.util.Locale

/**
 * The layout is an outer Column with two children: a weighted Box for the content, then the
 * buttons Box. Inside the weighted Box, the recognizer panel, language menu and font menu are
 * declared after the main column, so they draw over it. They are aligned to its bottom edge. The
 * three visibility flags are independent. If more than one is true, the later-declared overlay
 * draws above the earlier ones.
 */
@Composable
fun RecorderProcessContent(
    sample: RecorderViewModel.TimedLevel,
    onStopClick: () -> Unit,
    onPlayPauseClick: () -> Unit,
    recorderState: RecordingState,
    initialAmplitudes: List<Byte>,
    speechWindowVisible: Boolean,
    onOpenRecognizer: () -> Unit,
    transcriberReady: Boolean,
    panelExpanded: Boolean,
    onExpandRecognizer: () -> Unit,
    languageMenuVisible: Boolean,
    fontMenuVisible: Boolean,
    onLanguageMenuClick: () -> Unit,
    onFontMenuClick: () -> Unit,
    recognizedTexts: List<RecognizedText>,
    selectedModel: String,
    selectedLanguage: String,
    fontSize: Int,
    onModelClick: (Int) -> Unit,
    onFontSizeClick: (Int) -> Unit,
    onRecognizerOptionCancelClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(id = R.dimen.padding_screen_offset_small)),
        verticalArrangement = Arrangement.Top
    ) {
        // weight(1F) gives this Box all the height left once the buttons Box is measured. The
        // overlays inside it can therefore never cover the stop and record buttons.
        Box(
            modifier = Modifier.weight(1F)
        ) {
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                ) {
                    // TimerContent gets the raw timestamp and does its own formatting, so the
                    // caller only has to supply sample.timestampMs.
                    TimerContent(sample.timestampMs)
                }

                Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_big)))

                // The noise area uses weight 1 and the lower visualiser uses weight 0.5, so the
                // height left after the fixed rows is split 2:1. For example, 300 dp left over
                // gives 200 dp here and 100 dp below.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    NoiseVisualiser(sample.level)
                }

                Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_big)))

                // The 100 dp corner radius is more than half of the 72 dp height, so the shape
                // clamps each corner to 36 dp and draws a full pill. The same radius is used for
                // the border and the gradient fill, so the two outlines match.
                Row(
                    modifier = Modifier
                        .height(72.dp)
                        .border(
                            1.dp,
                            Color(0xFF4BA0C5),
                            RoundedCornerShape(100.dp)
                        )
                        .background(
                            brush =
                            Brush.linearGradient(
                                listOf(
                                    AppColors.speechButtonGradientStart,
                                    AppColors.speechButtonGradientEnd
                                )
                            ),
                            shape = RoundedCornerShape(100.dp)
                        )
                        .padding(
                            start = dimensionResource(id = R.dimen.padding_item_offset),
                            end = dimensionResource(id = R.dimen.padding_item_offset)
                        )
                        .align(Alignment.CenterHorizontally)
                        .clickable {
                            // This is the same onOpenRecognizer callback that is also passed into
                            // RecognizerContent, so the button here and the panel share one
                            // handler.
                            onOpenRecognizer()
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.speech_to_text), contentDescription = ""
                    )

                    Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.padding_big)))

                    Text(
                        text = stringResource(id = R.string.speech_to_text),
                        color = Color.White,
                        fontSize = dimensionResource(id = R.dimen.text_size_normal).value.sp,
                        fontWeight = FontWeight.W800
                    )
                }

                Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_big)))

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.5f)
                ) {
                    // RecorderVisualizer gets the live level together with initialAmplitudes, the
                    // byte list the caller supplies.
                    RecorderVisualizer(sample.level, initialAmplitudes)
                }
                Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_big)))
            }

            // Recognizer panel and its option menus slide in over the recorder content
            androidx.compose.animation.AnimatedVisibility(
                modifier = Modifier.align(Alignment.BottomCenter),
                visible = speechWindowVisible,
                enter = slideInVertically(
                    animationSpec = tween(200),
                    initialOffsetY = { it }
                ),
                exit = slideOutVertically(
                    animationSpec = tween(200),
                    targetOffsetY = { it }
                ) + fadeOut()
            ) {

                // The recognizer panel fills all of the space above the buttons while the
                // panel is expanded and 60% of it otherwise, easing between the two over 500
                // ms.
                val animatedFraction by animateFloatAsState(
                    targetValue = if (panelExpanded) 1.0f else 0.6f,
                    animationSpec = tween(500),
                )

                // fillMaxHeight applies animatedFraction to the height of the weighted Box, and
                // BottomCenter keeps the panel's bottom edge fixed, so it grows upward. For
                // example, in a 500 dp box the panel eases between 300 dp and 500 dp.
                Box(modifier = Modifier
                    .padding(
                        start = dimensionResource(id = R.dimen.padding_big),
                        end = dimensionResource(id = R.dimen.padding_big)
                    )
                    .fillMaxWidth()
                    .fillMaxHeight(animatedFraction)
                    .align(Alignment.BottomCenter)) {
                    RecognizerContent(
                        recognizedTexts,
                        fontSize,
                        transcriberReady,
                        panelExpanded,
                        onExpandRecognizer,
                        onOpenRecognizer,
                        onLanguageMenuClick,
                        onFontMenuClick,
                        selectedLanguage
                    )
                }

            }

            // The fully qualified name calls the top-level AnimatedVisibility rather than the
            // ColumnScope extension that the outer Column's scope would otherwise supply. Both
            // offset lambdas return 0, so the slide moves nothing: the language menu appears in
            // place and leaves only by fading out.
            androidx.compose.animation.AnimatedVisibility(
                modifier = Modifier.align(Alignment.BottomCenter),
                visible = languageMenuVisible,
                enter = slideInVertically(
                    animationSpec = tween(200),
                    initialOffsetY = { 0 }),
                exit = slideOutVertically(
                    animationSpec = tween(200),
                    targetOffsetY =
                    { 0 }
                ) + fadeOut()
            ) {
                // Unlike the recognizer panel, the menu takes the full height of the weighted Box
                // minus the uniform padding, so it covers the panel whenever both are visible.
                Box(
                    modifier = Modifier
                        .padding(dimensionResource(id = R.dimen.padding_big))
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .align(Alignment.BottomCenter)
                ) {
                    // The menu receives selectedModel rather than selectedLanguage, and it reports
                    // a choice as an Int through onModelClick. Cancel goes to the handler shared
                    // with the font menu.
                    RecognizerContentMenuLanguages(
                        selectedModel,
                        onModelClick,
                        onRecognizerOptionCancelClick
                    )
                }

            }
            // The font-size menu uses the same zero-offset enter and fade-out exit as the language
            // menu. Because it is declared last, it draws above both the panel and the language
            // menu.
            androidx.compose.animation.AnimatedVisibility(
                modifier = Modifier.align(Alignment.BottomCenter),
                visible = fontMenuVisible,
                enter = slideInVertically(
                    animationSpec = tween(200),
                    initialOffsetY = { 0 }),
                exit = slideOutVertically(
                    animationSpec = tween(200),
                    targetOffsetY =
                    { 0 }
                ) + fadeOut()
            ) {
                Box(
                    modifier = Modifier
                        .padding(dimensionResource(id = R.dimen.padding_big))
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .align(Alignment.BottomCenter)
                ) {
                    // The current fontSize is passed in so the menu can mark it, and a new size
                    // comes back as an Int through onFontSizeClick.
                    RecognizerContentMenuFontSizes(
                        fontSize, onFontSizeClick, onRecognizerOptionCancelClick
                    )
                }

            }
        }
        // This Box sits outside the weighted Box, so it is measured at its own wrapped height
        // before the weighted area gets the rest.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            RecorderButtons(onStopClick, onPlayPauseClick, recorderState)
        }
    }
}


/**
 * Shows one two-digit clock field next to its unit label. The unitLabel parameter is passed to
 * stringResource as a string resource id.
 */
@Composable
fun TimerComponent(
    value: String,
    unitLabel: Int
) {
    // Both boxes use alignByBaseline, which lines up the 48 sp value and the 20 sp unit label on
    // their text baselines instead of their tops or centres.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .alignByBaseline()
        ) {
            Text(
                text = value,
                color = AppColors.timerText,
                fontSize = 48.sp,
            )
        }
        Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.padding_normal)))
        // fillMaxHeight with BottomCenter pushes the unit label down inside the row. Baseline
        // alignment still decides where the row places the label.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .alignByBaseline(),
            contentAlignment = Alignment.BottomCenter
        ) {
            Text(
                text = stringResource(unitLabel),
                color = AppColors.timerText.copy(alpha = 0.3f),
                fontSize = 20.sp,
            )
        }
    }

}

/**
 * Splits the timestamp into three two-digit fields and places them under a REC label inside a 144
 * dp rounded card. It recomputes the fields on every recomposition with a new timestampMs.
 */
@Composable
fun TimerContent(timestampMs: Long) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(144.dp)
            .background(
                AppColors.timerBackground,
                shape = RoundedCornerShape(dimensionResource(id = R.dimen.corner_item_recorder))
            )
            .padding(dimensionResource(id = R.dimen.padding_item_offset)),
        horizontalArrangement = Arrangement.Start
    ) {
        // 1000 * 60 * 60 is the Int 3,600,000, which is widened because timestampMs is a Long. For
        // example, 3,723,456 ms gives 1 hour. The remainder 123,456 gives 2 minutes, and 3,723,456
        // % 60,000 = 3,456 gives 3 seconds, shown as 01 02 03. Hours are not wrapped at 24.
        val hours: Long = timestampMs / (1000 * 60 * 60)
        val minutes: Long = (timestampMs % (1000 * 60 * 60)) / (1000 * 60)
        val seconds: Long = (timestampMs % (1000 * 60)) / 1000
        // %02d sets a minimum width, so 5 becomes 05 while 100 hours stays 100. Because the
        // default locale is passed, the digits follow that locale's digit characters.
        val formattedHours = String.format(Locale.getDefault(), "%02d", hours)
        val formattedMinutes = String.format(Locale.getDefault(), "%02d", minutes)
        val formattedSeconds = String.format(Locale.getDefault(), "%02d", seconds)
        Column(
            modifier = Modifier.weight(1F),
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start
        ) {
            // The REC label sits on its own background chip, padded with the small and normal
            // dimension resources, above the clock fields.
            Box(
                modifier = Modifier
                    .background(AppColors.recLabelBackground)
                    .padding(
                        top = dimensionResource(id = R.dimen.padding_small),
                        bottom = dimensionResource(id = R.dimen.padding_small),
                        start = dimensionResource(id = R.dimen.padding_normal),
                        end = dimensionResource(id = R.dimen.padding_normal)
                    )
            ) {
                Text(
                    text = stringResource(id = R.string.recorder_rec),
                    color = AppColors.timerText
                )
            }
            // SpaceBetween pins hours to the left edge and seconds to the right edge, with minutes
            // centred between them across the full card width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Box {
                    TimerComponent(formattedHours, R.string.hours_h)
                }
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    TimerComponent(formattedMinutes, R.string.minutes_m)
                }

                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    TimerComponent(formattedSeconds, R.string.seconds_s)
                }
            }
        }
    }
}

/**
 * Only RECORDING_TO_FILE counts as recording. Every other RecordingState value gets the record
 * icon and the PAUSE highlight.
 */
@Composable
fun RecorderButtons(
    onStopClick: () -> Unit,
    onPlayPauseClick: () -> Unit,
    recorderState: RecordingState,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Bottom
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            StopButton(onClick = onStopClick)
            // STOP is uppercased with Locale.ROOT, so locale-specific case rules cannot change the
            // letters. The REC label below is used exactly as the resource gives it.
            Text(
                modifier = Modifier,
                text = stringResource(id = R.string.recorder_stop).uppercase(Locale.ROOT),
                color = Color.White.copy(alpha = 0.3F)
            )
        }
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The recording flag only switches the button's drawing between two bars and a ring.
            // The press itself always goes to onPlayPauseClick, whatever the state.
            RecButton(
                onClick = onPlayPauseClick,
                recording = recorderState == RecordingState.RECORDING_TO_FILE
            )
            Row(
                horizontalArrangement = Arrangement.Start
            ) {
                // REC and PAUSE test opposite conditions, so exactly one of them is drawn at full
                // alpha and the other at 0.3 alpha.
                Text(
                    text = stringResource(id = R.string.recorder_rec),
                    color = if (recorderState == RecordingState.RECORDING_TO_FILE)
                        AppColors.recorderStateText
                    else
                        AppColors.recorderStateText.copy(alpha = 0.3F)
                )
                Text(
                    modifier = Modifier,
                    text = "/",
                    color = Color.White.copy(alpha = 0.3F)
                )
                Text(
                    text = stringResource(id = R.string.recorder_pause).uppercase(Locale.ROOT),
                    color = if (recorderState != RecordingState.RECORDING_TO_FILE)
                        AppColors.recorderStateText
                    else
                        AppColors.recorderStateText.copy(alpha = 0.3F)
                )
            }
        }
    }
}

/**
 * Three centred layers make the button: a clickable circle sized by a dimension resource, a fixed
 * 82 dp inner disc and a 32 dp rounded square. Modifier.shadow clips by default when elevation is
 * above zero, so the wrapper clips all three layers to a circle.
 */
@Composable
fun StopButton(
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .wrapContentSize()
            .shadow(3.dp, shape = CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // Only this outer layer carries clickable. Its border is drawn in the same CircleShape as
        // its fill, so the ring and the background share one outline.
        Box(
            modifier = Modifier
                .size(dimensionResource(id = R.dimen.recorder_btn_h))
                .border(2.dp, AppColors.recorderButtonBorder, CircleShape)
                .clickable { onClick() }
                .background(AppColors.recorderButtonBackground, CircleShape)
        )
        Box(
            modifier = Modifier
                .size(82.dp)
                .shadow(1.dp, shape = CircleShape)
                .background(AppColors.recorderButtonInner, CircleShape)
        )

        // The 32 dp square with 4 dp corners is the stop glyph, centred over the disc by the
        // parent's contentAlignment.
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(AppColors.stopIcon, shape = RoundedCornerShape(4.dp))
        )
    }
}

/**
 * onClick is nullable and is called with a safe call, so passing null draws the button but makes
 * presses do nothing. The recording flag chooses between the pause bars and the record ring.
 */
@Composable
fun RecButton(
    onClick: (() -> Unit)?,
    recording: Boolean
) {
    Box(
        modifier = Modifier
            .wrapContentSize()
            .shadow(3.dp, shape = CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(dimensionResource(id = R.dimen.recorder_btn_h))
                .border(
                    2.dp,
                    AppColors.recorderButtonBorder,
                    CircleShape
                )
                .clickable { onClick?.invoke() }
                .background(AppColors.recorderButtonBackground, CircleShape),

            )
        Box(
            modifier = Modifier
                .size(82.dp)
                .shadow(1.dp, shape = CircleShape)
                .background(AppColors.recorderButtonInner, CircleShape)
        )
        // This branch is the only difference between the two looks. The outer circle and the 82 dp
        // disc are drawn the same in both states.
        if (recording) {
            Box(
                modifier = Modifier
                    .size(56.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Two 8 dp bars with a 4 dp gap make a 20 dp wide group. It is centred in the
                    // 56 dp box, leaving 18 dp on each side.
                    Box(
                        modifier = Modifier
                            .width(8.dp)
                            .height(32.dp)
                            .background(
                                brush =
                                Brush.linearGradient(
                                    listOf(
                                        AppColors.recordGradientStart,
                                        AppColors.recordGradientEnd
                                    )
                                ),
                                shape = RoundedCornerShape(4.dp)
                            )
                    )

                    Spacer(
                        modifier = Modifier.width(4.dp)
                    )

                    Box(
                        modifier = Modifier
                            .width(8.dp)
                            .height(32.dp)
                            .background(
                                brush =
                                Brush.linearGradient(
                                    listOf(
                                        AppColors.recordGradientStart,
                                        AppColors.recordGradientEnd
                                    )
                                ),
                                shape = RoundedCornerShape(4.dp)
                            )
                    )
                }
            }
        } else {
            // A 14 dp border on a 56 dp circle leaves a 28 dp hollow centre. The radial gradient
            // radius of 56 is in pixels, not dp, so the gradient spans a different share of the
            // ring on screens with different densities.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .border(
                        width = 14.dp,
                        brush = Brush.radialGradient(
                            listOf(
                                AppColors.recordGradientEnd,
                                AppColors.recordGradientStart
                            ),
                            radius = 56f
                        ),
                        shape = CircleShape
                    )
            )
        }
    }
}
