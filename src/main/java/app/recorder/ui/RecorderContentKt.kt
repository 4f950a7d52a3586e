/*
 * Draws the records screen as a column: a toolbar whose title joins the records label with the
 * record count, then a box filling the rest that holds a lazily built list of rows with a large
 * circular record button laid over its bottom center. Every row gets the same click and delete
 * callbacks plus one selectedUid state created here, so all rows read and write a single shared
 * value. A tap on the button's outer circle calls onStartRecordClick, and the close action goes
 * straight to the toolbar.
 */
package app.recorder.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import app.ui.common.ToolbarContent
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import com.media.hearmoon.R

/**
 * Основной экран записей, включающий список записей и кнопки управления.
 *
 * @param records Список записей
 * @param onRecordItemClick Обработчик клика по записи
 * @param onStartRecordClick Обработчик клика по кнопке записи
 * @param onDeleteRecord Обработчик удаления записи
 * @param onToolbarCloseClick Обработчик закрытия тулбара
 */
@Composable
fun RecorderContent(
    records: List<MicRecord>,
    onRecordItemClick: (MicRecord) -> Unit,
    onStartRecordClick: () -> Unit,
    onDeleteRecord: (MicRecord) -> Unit,
    onToolbarCloseClick: () -> Unit
) {
    // Read through stringResource, so the label follows the current configuration's language.
    val titleText = stringResource(id = R.string.records)
    // Three spaces separate the label and the count; for example, a label "X" with 4 records gives
    // "X   4", and an empty list shows "X   0".
    val toolbarTitle = titleText + "   " + records.size
    // Remembered so it survives recomposition; it starts as null, and the same state object is
    // handed to every row rather than a separate state per row.
    val selectedUid = remember { mutableStateOf<String?>(null) }

    // Top arrangement stacks the toolbar above the content box with no extra spacing between them.
    Column(verticalArrangement = Arrangement.Top) {
        // Тулбар с кнопкой закрытия
        ToolbarContent(
            title = toolbarTitle,
            onToolbarCloseClick
        )

        // Padding is applied on start, top and end only, so the list can reach the bottom edge;
        // the record button is drawn inside this same Box, over the list.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = dimensionResource(id = R.dimen.padding_screen_offset_small),
                    top = dimensionResource(id = R.dimen.padding_screen_offset_small),
                    end = dimensionResource(id = R.dimen.padding_screen_offset_small)
                )
        ) {
            // Rows are composed only as they scroll into view; the list comes before the button in
            // this Box, so the button is drawn on top of it.
            LazyColumn {
                // Rows are looked up by position in records; an empty list yields no rows, which
                // leaves only the button. No item keys are given, so rows are tracked by index.
                items(records.size) { index ->
                    RecordListItem(
                        record = records[index],
                        onRecordClick = onRecordItemClick,
                        onDeleteRecord = onDeleteRecord,
                        selectedUid = selectedUid
                    )
                }
            }

            // Большая кнопка записи
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .background(
                        color = AppColors.recordButtonRing,
                        shape = CircleShape
                    )
                    .padding(dimensionResource(id = R.dimen.padding_big_double))
                    .align(Alignment.BottomCenter)
            ) {
                // Clipping before clickable keeps the press ripple inside the circle, and the
                // gradient at 40% alpha forms a translucent ring around the inner disc.
                Box(
                    modifier = Modifier
                        .size(size = dimensionResource(id = R.dimen.recorder_big_btn_rec_size))
                        .clip(shape = CircleShape)
                        .clickable { onStartRecordClick() }
                        .background(
                            shape = CircleShape,
                            brush = Brush.linearGradient(
                                colors = arrayOf(
                                    AppColors.recordGradientStart.copy(alpha = 0.4f),
                                    AppColors.recordGradientEnd.copy(alpha = 0.4f)
                                ).toList()
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The inner disc repeats the gradient at full opacity and has no click handler
                    // of its own, so taps on it reach the outer clickable Box.
                    Box(
                        modifier = Modifier
                            .size(size = dimensionResource(id = R.dimen.recorder_big_btn_rec_size_inner))
                            .clip(shape = CircleShape)
                            .background(
                                shape = CircleShape,
                                brush = Brush.linearGradient(
                                    colors = arrayOf(
                                        AppColors.recordGradientStart,
                                        AppColors.recordGradientEnd
                                    ).toList()
                                )
                            )
                    )
                    // Drawn after the inner disc, so the label sits centered on top of it; the
                    // dimension's raw value is reused as an sp size, so 24dp becomes 24.sp.
                    Text(
                        text = stringResource(id = R.string.recorder_rec),
                        color = AppColors.recordText,
                        fontSize = dimensionResource(id = R.dimen.text_size_big).value.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
