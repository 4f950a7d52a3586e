/*
 * Builds the Compose player screen: a toolbar, a gain slider and transcriber toggle between two
 * thumb images, an amplitude visualizer and prev/play/next buttons, with the record list in a
 * collapsible bottom sheet. PlayerContent holds no playback state of its own; it draws the values
 * passed in and forwards every tap to the caller's callbacks. The sheet header shares one
 * remembered sheet state and coroutine scope with the toggle action so a tap can expand or
 * collapse the sheet. Three overlays stacked at the bottom of the screen (transcriber, language
 * menu, font-size menu) slide in and out as their visibility flags change.
 */
package app.player2

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.recognition.RecognizedText
import app.recorder.ui.PlayerVisualizer
import app.theme.AppColors
import app.ui.common.ToolbarContent
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import com.media.hearmoon.R

/**
 * Lists the records inside a fixed-height sheet surface; the LazyColumn's item content comes from
 * RecordListBuilder, which receives the same records and click callback.
 */
@Composable
fun BottomSheetContent(
    records: List<MicRecord>,
    onRecordItemClick: (MicRecord) -> Unit
) {
    // The fixed height gives the LazyColumn a bounded height inside the sheet's column.
    Surface(
        color = AppColors.sheetBackground,
        modifier = Modifier.height(dimensionResource(R.dimen.player_bottom_sheet_height))
    ) {
        LazyColumn(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_big)),
            content = RecordListBuilder(records, onRecordItemClick)
        )
    }
}

/**
 * Emits the three buttons with no layout of its own, so the caller's Row decides their spacing
 * (SpaceEvenly in PlayerContent).
 */
@Composable
fun ControlButtons(
    playbackState: Int,
    onPrevClick: () -> Unit,
    onPlayClick: () -> Unit,
    onNextClick: () -> Unit
) {
    PlayerButton(onClick = onPrevClick, iconRes = R.drawable.svg_player_prev)
    // Only a playbackState of exactly 5 shows the pause icon; every other value, including 0 or
    // unknown states, shows play.
    PlayerButton(
        onClick = onPlayClick,
        iconRes = if (playbackState == 5) {
            R.drawable.svg_player_pause
        } else {
            R.drawable.svg_player_play
        }
    )
    PlayerButton(onClick = onNextClick, iconRes = R.drawable.svg_player_next)
}

/**
 * Round icon button whose drop shadow sits outside its clickable circle.
 */
@Composable
fun PlayerButton(
    onClick: () -> Unit,
    iconRes: Int
) {
    // clip = false on the shadow leaves the shadow uncut by the circle, so it can spread past the
    // button bounds.
    Box(
        modifier = Modifier
            .size(dimensionResource(R.dimen.player_btn_size))
            .shadow(elevation = 2.dp, shape = CircleShape, clip = false)
    ) {
        // The 2 dp inset keeps the clickable circle inside the outer box so the shadow stays
        // visible around it; clipping before clickable keeps the touch ripple inside the circle.
        Box(
            modifier = Modifier
                .padding(2.dp)
                .matchParentSize()
                .clip(CircleShape)
                .clickable(onClick = onClick)
                .background(AppColors.buttonBackground, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null
            )
        }
    }
}

/**
 * Stateless screen: the caller owns playback, gain, transcriber and menu state and must feed back
 * new values after each callback for the UI to change.
 */
@Composable
fun PlayerContent(
    playbackState: Int,
    record: MicRecord?,
    elapsedMs: Long,
    gain: Float,
    onSetOutputGain: (Float) -> Unit,
    onPrevClick: () -> Unit,
    onPlayClick: () -> Unit,
    onNextClick: () -> Unit,
    records: List<MicRecord>,
    onRecordItemClick: (MicRecord) -> Unit,
    onToolbarCloseClick: () -> Unit,
    transcriberOn: Boolean,
    onOpenRecognizer: () -> Unit,
    expanded: Boolean,
    transcriberReady: Boolean,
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
    // The sheet starts collapsed, showing only the peek height; this same state object goes into
    // the scaffold state and the header's toggle action, so both act on one sheet.
    val sheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
    val density = LocalDensity.current
    // The remembered scope lives as long as this composable stays in the composition and is handed
    // to the toggle action.
    val scope = rememberCoroutineScope()
    val scaffoldState = rememberBottomSheetScaffoldState(sheetState)
    val sheetShape = RoundedCornerShape(
        bottomStart = 0.dp,
        bottomEnd = 0.dp,
        topStart = dimensionResource(R.dimen.corner_bottom_sheet),
        topEnd = dimensionResource(R.dimen.corner_bottom_sheet)
    )

    // With a transparent backgroundColor the scaffold body paints nothing behind the player
    // content.
    BottomSheetScaffold(
        scaffoldState = scaffoldState,
        sheetPeekHeight = dimensionResource(R.dimen.sheet_peek_height),
        sheetShape = sheetShape,
        sheetElevation = 7.dp,
        sheetBackgroundColor = AppColors.sheetBackground,
        sheetContent = {
            Column(
                modifier = Modifier
                    .heightIn(min = dimensionResource(R.dimen.sheet_peek_height), max = dimensionResource(R.dimen.player_bottom_sheet_height))
                    .padding(
                        start = dimensionResource(R.dimen.padding_big),
                        top = dimensionResource(R.dimen.padding_big),
                        end = dimensionResource(R.dimen.padding_big)
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The whole header width is the tap target that toggles the sheet between
                // collapsed and expanded.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = ToggleSheetAction(sheetState, scope)),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            text = stringResource(R.string.records_list),
                            color = AppColors.sheetTitle
                        )
                        Spacer(Modifier.width(dimensionResource(R.dimen.padding_normal)))
                        // The record count is drawn at 20% opacity of the title colour; for 3
                        // records it reads as a faded "3" after the list label.
                        Text(
                            text = records.size.toString(),
                            color = AppColors.sheetTitle.copy(alpha = 0.2F)
                        )
                    }
                }

                BottomSheetContent(records, onRecordItemClick)
            }
        },
        backgroundColor = Color.Transparent
    ) {

        // Children of this Box stack in order, so the font menu draws above the language menu,
        // which draws above the transcriber overlay, and all three cover the player column.
        Box {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                // With no record the toolbar shows an empty title rather than failing.
                val title = record?.title ?: ""
                ToolbarContent(
                    title= title,
                    onCloseClick = onToolbarCloseClick
                )

                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(dimensionResource(R.dimen.padding_big))
                )

                // weight(1f) makes this row take whatever height is left after the toolbar,
                // spacer, visualizer and control row are measured.
                Row(
                    modifier = Modifier.fillMaxSize().weight(1f),
                    Arrangement.Start,
                    Alignment.Top
                ) {

                    Box(
                        modifier = Modifier.fillMaxHeight().wrapContentWidth()
                    ) {
                        Image(
                            painter = painterResource(R.drawable.svg_prompter_thumb),
                            contentDescription = "",
                            contentScale = ContentScale.FillHeight
                        )
                    }

                    // The two weighted boxes on either side of the gain slider share the row's
                    // leftover width equally.
                    Box(
                        modifier = Modifier
                            .width(72.dp)
                            .weight(1f)
                    )

                    BoxWithConstraints(
                        contentAlignment = Alignment.BottomCenter,
                        modifier = Modifier.padding(bottom = 20.dp)
                    ) {
                        // The slider gets the current density along with the gain and the callback
                        // that reports a new gain.
                        PlayerGainSlider(density, gain, onSetOutputGain)
                    }

                    // fillMaxHeight(0.4F) limits the transcriber toggle block to 40% of the row
                    // height.
                    Column(
                        modifier = Modifier
                            .width(72.dp)
                            .fillMaxHeight(0.4F)
                            .weight(1f)
                            .padding(top = dimensionResource(R.dimen.padding_small)),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The icon reflects transcriberOn; tapping it calls onOpenRecognizer, the
                        // same callback the overlay uses for its hide action.
                        Image(
                            painter = painterResource(if(transcriberOn) R.drawable.svg_transcriber_on else R.drawable.svg_transcriber_off),
                            contentDescription = "",
                            modifier = Modifier.clip(CircleShape).clickable(onClick = onOpenRecognizer),
                        )
                        Spacer(Modifier.height(dimensionResource(R.dimen.padding_small)))
                        // Both labels are uppercased at runtime from string resources and limited
                        // to one line at 8 sp.
                        val transcribeTxt = stringResource(R.string.transcribe).uppercase()
                        val transcribeStateText = stringResource(if (transcriberOn) R.string.transcribe_on else R.string.transcribe_off).uppercase()
                        Text(text = transcribeTxt, color = AppColors.transcribeLabel, fontSize = 8.sp, maxLines = 1)
                        Text(text = transcribeStateText, color = AppColors.transcribeLabel.copy(alpha = 0.4F), fontSize = 8.sp, maxLines = 1)
                    }

                    Box(
                        modifier = Modifier.fillMaxHeight().wrapContentWidth()
                    ) {
                        Image(
                            painter = painterResource(R.drawable.svg_prompter_thumb),
                            contentDescription = "",
                            contentScale = ContentScale.FillHeight
                        )
                    }

                }

                // Fixed 40 dp strip with a translucent rounded background that holds the waveform.
                Box(
                    modifier = Modifier
                        .padding(dimensionResource(R.dimen.padding_normal))
                        .height(40.dp)
                        .background(Color(0xFF78C9E6).copy(alpha = 0.1F), RoundedCornerShape(10.dp))
                        .padding(
                            top = dimensionResource(R.dimen.padding_normal),
                            bottom = dimensionResource(R.dimen.padding_normal)
                        )
                ) {
                    // The visualizer is drawn only when a record exists; otherwise the strip stays
                    // empty.
                    if (record != null)
                        // Receives the elapsed playback time and the record's amplitudes as a list
                        // to place the playback position on the waveform.
                        PlayerVisualizer(elapsedMs, record.amplitudes.toList())
                }

                Row(
                    modifier = Modifier
                        .padding(bottom = dimensionResource(R.dimen.padding_player_controls_btns))
                        .wrapContentHeight()
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Bottom
                ) {
                    ControlButtons(playbackState, onPrevClick, onPlayClick, onNextClick)
                }
            }

            // Each overlay is pinned to the bottom centre and uses 200 ms slides; the exit also
            // fades out.
            AnimatedVisibility(
                modifier = Modifier.align(Alignment.BottomCenter),
                visible = transcriberOn,
                enter = slideInVertically(animationSpec = tween(200), initialOffsetY = IntValueOfA),
                exit = slideOutVertically(animationSpec = tween(200), targetOffsetY = IntValueOfB) + fadeOut()
            ) {
                // TranscriberOverlay receives the outer BoxScope plus the recognized texts, font
                // size and expanded flag, and the value it returns is invoked with the
                // AnimatedVisibility scope.
                TranscriberOverlay(
                    transcriberReady,
                    this@Box,
                    recognizedTexts,
                    fontSize,
                    expanded,
                    onExpandClick = onExpandRecognizer,
                    onHideClick = onOpenRecognizer,
                    onLanguageClick = onLanguageMenuClick,
                    onFontSizeClick = onFontMenuClick,
                    selectedLanguage = selectedLanguage
                ).invoke(this)
            }

            AnimatedVisibility(
                modifier = Modifier.align(Alignment.BottomCenter),
                visible = languageMenuVisible,
                enter = slideInVertically(animationSpec = tween(200), initialOffsetY = IntUnboxFirst),
                exit = slideOutVertically(animationSpec = tween(200), targetOffsetY = IntUnboxSecond) + fadeOut()
            ) {
                // Language choices report through onModelClick, and dismissing calls the shared
                // recognizer-option cancel callback.
                LanguageMenuOverlay(
                    this@Box,
                    selectedModel,
                    onValueChange = onModelClick,
                    onDismiss = onRecognizerOptionCancelClick
                ).invoke(this)
            }

            AnimatedVisibility(
                modifier = Modifier.align(Alignment.BottomCenter),
                visible = fontMenuVisible,
                enter = slideInVertically(animationSpec = tween(200), initialOffsetY = IntUnboxThird),
                exit = slideOutVertically(animationSpec = tween(200), targetOffsetY = IntUnboxFourth) + fadeOut()
            ) {
                // Shares the same cancel callback as the language menu, so the caller handles
                // cancelling either menu the same way.
                FontSizeMenuOverlay(
                    this@Box,
                    fontSize,
                    onFontSizeSelected = onFontSizeClick,
                    onCancel = onRecognizerOptionCancelClick
                )
            }

        }
    }
}
