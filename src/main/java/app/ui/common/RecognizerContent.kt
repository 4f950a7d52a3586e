/*
 * Compose UI for a live transcription panel and its two settings menus. RecognizerContent draws a
 * header with language and font-size pills plus expand and close icons, and below it a scrolling
 * list of recognized text. Apart from its scroll state, it keeps no state of its own: values come
 * in as parameters and taps go out through the lambdas. The font-size and language menus each keep
 * a draft choice in remembered state. They pass it to onSaveClick only when Save is tapped, while
 * Discard calls onCancelClick without the draft. The language menu reports a position in the
 * languages string array, and the font menu reports a point size.
 */
package app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import app.recognition.RecognizedText
import app.hearing.AppUtils
import com.media.hearmoon.R

/**
 * Radio-style marker for a language row. When selected, it shows a rounded pill with the word
 * "Selected". Otherwise, it shows an empty 32dp circle that calls onClick when tapped.
 */
@Composable
fun LanguageRadioButton(
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The selected branch has no clickable modifier, so tapping the row that is already chosen
    // fires nothing.
    if (selected) {
        Box(
            modifier = Modifier
                .height(32.dp)
                .border(1.dp, AppColors.accent.copy(alpha = 0.4f), RoundedCornerShape(100.dp))
                .padding(start = 16.dp, end = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Selected",
                color = AppColors.accent,
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    } else {
        Box(
            modifier = Modifier
                .size(32.dp)
                .border(1.dp, AppColors.accent, CircleShape)
                .clickable { onClick() }
        )
    }
}

/**
 * Header plus transcript panel. fontSize is shown as the number in the font pill and also sets the
 * transcript text size. autoScroll drives both the scroll-to-end effects and whether each item
 * shows its time chip. While transcriberReady is false, a waiting message fills the text area
 * behind the list.
 */
@Composable
fun RecognizerContent(
    recognizedTexts: List<RecognizedText>,
    fontSize: Int = 20,
    transcriberReady: Boolean = false,
    autoScroll: Boolean = true,
    onExpandRecognizer: () -> Unit,
    onCloseClick: () -> Unit,
    onLanguageMenuClick: () -> Unit,
    onFontMenuClick: () -> Unit,
    selectedLanguage: String,
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = dimensionResource(R.dimen.padding_normal)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Language pill that shows selectedLanguage. clickable comes after padding in the
            // chain, so only the area inside the 8dp/10dp padding responds to taps, not the whole
            // bordered shape.
            Row(
                modifier = Modifier
                    .border(
                        1.dp,
                        Color(0xFF72D5FF),
                        RoundedCornerShape(100.dp)
                    )
                    .background(
                        Color(0xFF37647A),
                        RoundedCornerShape(100.dp)
                    )
                    .padding(start = 8.dp, end = 8.dp, top = 10.dp, bottom = 10.dp)
                    .clickable { onLanguageMenuClick.invoke() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.icon_languages),
                    contentDescription = ""
                )
                Spacer(Modifier.width(dimensionResource(R.dimen.padding_small_ultra)))
                Text(
                    text = selectedLanguage,
                    style = TextStyle(
                        color = AppColors.onSurface,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Black
                    )
                )
                Spacer(Modifier.width(dimensionResource(R.dimen.padding_normal)))
                Image(
                    painter = painterResource(R.drawable.icon_arrow_list),
                    contentDescription = ""
                )
            }
            // Font-size pill. It shows the fontSize parameter as given, so the number changes only
            // when the caller passes a new value.
            Row(
                modifier = Modifier
                    .border(
                        1.dp,
                        Color(0xFF72D5FF),
                        RoundedCornerShape(100.dp)
                    )
                    .background(
                        Color(0xFF37647A),
                        RoundedCornerShape(100.dp)
                    )
                    .padding(start = 8.dp, end = 8.dp, top = 10.dp, bottom = 10.dp)
                    .clickable { onFontMenuClick.invoke() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.icon_font_size),
                    contentDescription = ""
                )
                Spacer(Modifier.width(dimensionResource(R.dimen.padding_small_ultra)))
                Text(
                    text = fontSize.toString(),
                    style = TextStyle(
                        color = AppColors.onSurface,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Black
                    )
                )
                Spacer(Modifier.width(dimensionResource(R.dimen.padding_normal)))
                Image(
                    painter = painterResource(R.drawable.icon_arrow_list),
                    contentDescription = ""
                )
            }
            // Expand and close icons have no size or padding modifiers, so their tap areas match
            // the drawable bounds.
            Image(
                painter = painterResource(R.drawable.icon_expanded),
                contentDescription = "",
                modifier = Modifier
                    .clickable { onExpandRecognizer.invoke() }
            )
            Image(
                painter = painterResource(R.drawable.icon_recognizer_close),
                contentDescription = "",
                modifier = Modifier
                    .clickable { onCloseClick.invoke() }
            )
        }
        Box(
            modifier = Modifier
                .background(AppColors.surface, RoundedCornerShape(16.dp))
        ) {
            // Remembered across recompositions, so the scroll position survives new text arriving.
            // Both effects below drive this same state.
            val listState = rememberLazyListState()
            // Keep the newest recognized text in view
            LaunchedEffect(recognizedTexts.size) {
                // Keyed on the list size, this reruns only when items are added or removed. A text
                // that changes inside an existing item does not trigger it. Example: going from 3
                // to 4 items scrolls to index 3.
                if (autoScroll && recognizedTexts.isNotEmpty()) {
                    listState.animateScrollToItem(recognizedTexts.size - 1)
                }
            }
            // Keyed on autoScroll, this runs on first composition and on every change of
            // autoScroll. It does not check the new value, so switching autoScroll off still
            // scrolls to the last item once.
            LaunchedEffect(autoScroll) {
                if (recognizedTexts.isNotEmpty()) {
                    listState.animateScrollToItem(recognizedTexts.size - 1)
                }
            }
            Column(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.padding_big))
            ) {
                // weight(1f) gives this box all the column height left after padding, so the list
                // scrolls inside the rounded surface instead of growing it.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                ) {
                    // The message and the list share one Box, and the list is drawn after it, so
                    // it sits on top. With an empty list, only the message is visible.
                    if (transcriberReady.not()) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(
                                    start = dimensionResource(R.dimen.padding_normal),
                                    end = dimensionResource(R.dimen.padding_normal)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(R.string.wait_transcriber),
                                color = Color.White, fontSize = fontSize.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth(),
                        state = listState
                    ) {
                        // Items are built by position without keys. An insert in the middle would
                        // rebind rows by index rather than by item.
                        items(recognizedTexts.size) { index ->
                            RecognizedTextItem(recognizedTexts[index], autoScroll, fontSize)
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(dimensionResource(R.dimen.padding_big)))
    }
}

/**
 * Font-size picker with a draft value. selectedSize starts from fontSize, and minus and plus step
 * through the fixed sizes list. Save hands the draft to onSaveClick, and Discard calls
 * onCancelClick.
 */
@Composable
fun RecognizerContentMenuFontSizes(
    fontSize: Int = 20,
    onSaveClick: (id: Int) -> Unit,
    onCancelClick: () -> Unit,
) {
    // Ascending order matters: minus and plus step by index and read the size from this list.
    val sizes = listOf(12, 16, 20, 24, 28)
    // remember has no key, so if the caller passes a different fontSize later, the draft keeps its
    // old value. sizes must contain fontSize; otherwise indexOf below returns -1.
    var selectedSize by remember { mutableIntStateOf(fontSize) }
    // selectedIndex must stay in step with selectedSize, because the buttons step the index and then
    // read the size from it. For example, a fontSize of 20 starts at index 2, and one tap on plus
    // moves to index 3, which is 24.
    var selectedIndex by remember { mutableIntStateOf(sizes.indexOf(selectedSize)) }
    // Outer column holding the weighted settings card, then a spacer, then the Discard and Save
    // buttons.
    Column {
        Column(
            modifier = Modifier
                .weight(1f)
                .background(Color(0xFF3C697E).copy(alpha = 0.9f), RoundedCornerShape(20.dp))
                .padding(dimensionResource(R.dimen.padding_big))
                .fillMaxSize()
        ) {
            // Title row: the font icon and a label on the left, the saved size on the right. The
            // right box takes 40% of the width so it lines up with the language rows.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = dimensionResource(R.dimen.padding_item_offset),
                        top = dimensionResource(R.dimen.padding_big),
                        end = 14.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.icon_font_size),
                        contentDescription = null
                    )
                    Spacer(Modifier.width(16.dp))
                    Text(
                        text = stringResource(R.string.size),
                        color = AppColors.accent,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Black
                    )
                }
                Box(
                    modifier = Modifier
                        .height(32.dp)
                        .fillMaxWidth(.4f),
                    contentAlignment = Alignment.Center
                ) {
                    // This shows the saved fontSize passed in, not selectedSize. It stays the same
                    // until Save is pressed and the caller passes a new value.
                    Text(
                        text = fontSize.toString(),
                        color = AppColors.accent,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }
            Spacer(Modifier.height(dimensionResource(R.dimen.padding_item_offset)))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Minus button that steps the draft down one entry in sizes.
                Image(
                    painter = painterResource(R.drawable.font_minus),
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        // The guard stops at 12, so selectedIndex never drops below 0 while it
                        // stays in step. Example: at 16 (index 1), a tap goes to index 0, which is
                        // 12, and a second tap does nothing.
                        if(selectedSize != sizes.first()){
                            selectedIndex -= 1
                            selectedSize = sizes[selectedIndex]
                        }
                    }
                )
                // weight(1f) centres the large draft number between the minus and plus icons.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = selectedSize.toString(),
                        color = AppColors.accent,
                        fontSize = 56.sp,
                        fontWeight = FontWeight.Black
                    )
                }
                Image(
                    painter = painterResource(R.drawable.font_plus),
                    contentDescription = "",
                    modifier = Modifier.clickable {
                        // The upper limit is 28. Plus stops there, so selectedIndex never goes
                        // past sizes.lastIndex while it stays in step with selectedSize.
                        if(selectedSize != sizes.last()){
                            selectedIndex += 1
                            selectedSize = sizes[selectedIndex]
                        }
                    }
                )
            }
            Spacer(Modifier.height(dimensionResource(R.dimen.padding_item_offset)))
            // Divider with a label. The two weighted 1dp lines split the leftover width equally
            // around the label.
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.weight(1f).fillMaxWidth().height(1.dp).background(AppColors.accent))
                Box(
                    modifier = Modifier
                        .padding(
                            start = dimensionResource(R.dimen.padding_normal),
                            end = dimensionResource(R.dimen.padding_normal)
                        )
                ) {
                    // Takes a dimension resource and uses its numeric dp value as an sp size. A
                    // dimen of 12dp becomes 12sp.
                    Text(
                        text = stringResource(R.string.example),
                        color = AppColors.accent,
                        fontSize = dimensionResource(R.dimen.text_size_small).value.sp
                    )
                }
                Box(modifier = Modifier.weight(1f).fillMaxWidth().height(1.dp).background(AppColors.accent))
            }
            Spacer(Modifier.height(dimensionResource(R.dimen.padding_item_offset)))
            // The preview uses selectedSize, so it changes size as soon as plus or minus is tapped,
            // before anything is saved.
            Text(
                text = stringResource(R.string.font_example),
                color = AppColors.accent,
                fontSize = selectedSize.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
        Spacer(Modifier.height(dimensionResource(R.dimen.padding_big)))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Discard calls onCancelClick without passing the draft. The remembered draft is not
            // reset here.
            RecognizerMenuBottomItem(modifier = Modifier.weight(1f), labelRes = R.string.recognizer_discard, iconRes = R.drawable.icon_recognizer_close_2, onClick = onCancelClick)
            Spacer(Modifier.width(dimensionResource(R.dimen.padding_big)))
            // Save passes selectedSize, a point size such as 24, through the lambda parameter
            // named id.
            RecognizerMenuBottomItem(modifier = Modifier.weight(1f), labelRes = R.string.recognizer_save, iconRes = R.drawable.icon_recognizer_save, onClick = {
                onSaveClick.invoke(selectedSize)
            })
        }
    }
}

/**
 * Language picker. AppUtils.getModelId(selectedModel) gives the starting row index, and this index
 * is matched against positions in languages_array. So that value must line up with the array order
 * for the right row to appear selected. Save passes the chosen index, not the name.
 */
@Composable
fun RecognizerContentMenuLanguages(
    selectedModel: String,
    onSaveClick: (id: Int) -> Unit,
    onCancelClick: () -> Unit,
) {
    val context = LocalContext.current
    // Read once and remembered, so the string array is not reloaded on each recomposition.
    val languages = remember { context.resources.getStringArray(R.array.languages_array) }
    // Like the font menu, remember has no key, so a new selectedModel from the caller does not
    // reset the draft.
    var selectedIndex by remember { mutableIntStateOf(AppUtils.getModelId(selectedModel)) }
    Column {
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .background(Color(0xFF3C697E).copy(alpha = 0.9f), RoundedCornerShape(20.dp))
                .padding(dimensionResource(R.dimen.padding_big))
                .fillMaxSize()
        ) {
            // A row is marked selected only when its index equals selectedIndex, and tapping a row
            // sets selectedIndex. So at most one row is selected at a time.
            items(languages.size) { index ->
                RecognizerLanguageItem(selected = selectedIndex == index, name = languages[index], onClick = { selectedIndex = index })
            }
        }
        Spacer(Modifier.height(dimensionResource(R.dimen.padding_big)))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            RecognizerMenuBottomItem(modifier = Modifier.weight(1f), labelRes = R.string.recognizer_discard, iconRes = R.drawable.icon_recognizer_close_2, onClick = onCancelClick)
            Spacer(Modifier.width(dimensionResource(R.dimen.padding_big)))
            // Save reports the array position of the chosen language.
            RecognizerMenuBottomItem(modifier = Modifier.weight(1f), labelRes = R.string.recognizer_save, iconRes = R.drawable.icon_recognizer_save, onClick = {
                onSaveClick.invoke(selectedIndex)
            })
        }
    }
}

/**
 * Wide action button used by both menus. The caller's modifier is applied first, so a weight set
 * by the caller is kept before height and width are fixed.
 */
@Composable
fun RecognizerMenuBottomItem(
    modifier: Modifier,
    labelRes: Int,
    iconRes: Int,
    onClick: () -> Unit
) {
    // The whole 64dp rounded area is clickable, because clickable comes after background with no
    // inner padding.
    Row(
        modifier = modifier
            .height(64.dp)
            .fillMaxWidth()
            .background(Color(0xFF6294AD), RoundedCornerShape(14.dp))
            .clickable {
                onClick.invoke()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // The icon is tinted white, whatever colours the drawable has.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = "",
            tint = Color.White
        )
        // No spacer sits between the icon and the label, so they touch; the row centres them as a
        // pair.
        Text(
            text = stringResource(labelRes),
            color = Color.White
        )
    }
}

/**
 * One transcript entry. It shows an optional time chip above the text, and the text is drawn at
 * fontSize in sp. RecognizerContent passes its autoScroll flag as showTime.
 */
@Composable
fun RecognizedTextItem(
    item: RecognizedText,
    showTime: Boolean,
    fontSize: Int
){
    Column {
        if(showTime) {
            Box(
                modifier = Modifier
                    .padding(start = 16.dp)
                    .wrapContentWidth()
                    .background(
                        Color(0xFF3C7FA7).copy(alpha = 0.60f),
                        RoundedCornerShape(8.dp)
                    )
                    .padding(start = 10.dp, top = 4.dp, end = 10.dp, bottom = 4.dp)
            ) {
                // A null time becomes an empty string, so the chip still draws as a small padded
                // shape with no text.
                Text(text = item.time.orEmpty(), color = AppColors.recognizedText)
            }
        }
        // This 8dp gap is added whether or not the time chip is shown.
        Spacer(Modifier.height(8.dp))
        Text(
            text = item.text,
            modifier = Modifier
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = dimensionResource(R.dimen.padding_item_offset)
                ),
            color = AppColors.recognizedText,
            fontSize = fontSize.sp
        )
    }
}

/**
 * One row in the language list: an icon and name on the left, and a LanguageRadioButton inside a
 * box taking 40% of the width on the right.
 */
@Composable
fun RecognizerLanguageItem(
    selected: Boolean,
    name: String,
    onClick: () -> Unit,
){
    Row(
        modifier = Modifier
            .padding(
                start = dimensionResource(R.dimen.padding_item_offset),
                top = dimensionResource(R.dimen.padding_big),
                end = 14.dp
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.icon_languages),
                contentDescription = null
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = name,
                color = AppColors.accent,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black
            )
        }
        Box(
            modifier = Modifier
                .height(32.dp)
                .fillMaxWidth(.4f),
            contentAlignment = Alignment.Center
        ) {
            // Tap handling comes only from the radio button. The row itself is not clickable, and
            // an already selected row ignores taps.
            LanguageRadioButton(selected, { onClick.invoke() })
        }
    }
}
