/*
 * Draws a chart that compares two hearing profiles, one row per frequency, with a label column on
 * the left and a bar area on the right. CompareSliderChart lays out the label column, then four
 * colored background bands with a column of rows stacked over them: a header row of hearing loss
 * categories and eight frequency rows. For each frequency row it takes the value at that row's
 * index from all four dB arrays and passes them to ItemSliderCompare. ItemSliderCompare turns each
 * value into a width fraction and shows up to four bars, depending on which ears each profile
 * tested. Solid bars come from MainLine and dashed ones from SecondaryLine, which hands its
 * drawing to MiddleDashLine.
 */
package chart2

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.hearing.AppUtils
import app.model.Profile
import app.theme.AppColors
import com.media.hearmoon.R

/**
 * Each of the four dB arrays must hold at least eight values, because indexes 0 to 7 are read and
 * a shorter array throws an index exception. The tested-ears value of each profile decides which
 * of that profile's bars appear in every row.
 */
@Composable
fun CompareSliderChart(
    testedEarsMain: Profile.TestedEars,
    testedEarsSecondary: Profile.TestedEars,
    dbsLeftMain: DoubleArray,
    dbsLeftSecondary: DoubleArray,
    dbsRightMain: DoubleArray,
    dbsRightSecondary: DoubleArray
) {
    Box(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.padding_big))
            .wrapContentHeight()
            .fillMaxWidth()
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The label column takes 0.2 of the row's width and the bar area takes 0.8. Only its
            // start corners are rounded, so together with the end-rounded last band the whole
            // chart reads as one rounded block.
            Box(
                modifier = Modifier
                    .weight(0.2f)
                    .fillMaxHeight()
                    .background(
                        AppColors.labelBackground,
                        RoundedCornerShape(
                            topStart = dimensionResource(R.dimen.padding_big),
                            bottomStart = dimensionResource(R.dimen.padding_big)
                        )
                    )
            ) {
                // Both this column and the bar column hold nine items of the same item height and
                // use SpaceBetween, which keeps each frequency label level with its bar row.
                Column(
                    modifier = Modifier.fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.slider_compare_item_h))
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            stringResource(R.string.hz),
                            color = AppColors.textColor.copy(alpha = 0.2f)
                        )
                    }
                    // This reads AppUtils.frequencyLabels at positions 0 to 7, so that list needs
                    // at least eight entries, and label i sits beside the bars built from array
                    // index i.
                    repeat(8) {
                        Box(
                            modifier = Modifier
                                .height(dimensionResource(R.dimen.slider_compare_item_h))
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(AppUtils.frequencyLabels[it], color = AppColors.textColor)
                        }
                    }
                }
            }
            // This Box stacks the band row behind the row column. The column, drawn last, is the
            // content that gives the Box its size.
            Box(
                modifier = Modifier
                    .weight(0.8f)
                    .fillMaxSize()
            ) {
                // matchParentSize sizes the bands to the Box after the column has been measured,
                // so the bands fill the full height of all rows without changing it.
                Row(
                    modifier = Modifier.matchParentSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // There are four bands of equal weight, each a quarter of the bar area. The
                    // header boxes below also have weight 1f each, so the normal, mild, moderate
                    // and severe labels sit centered over these bands.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f)
                            .background(AppColors.barColor1)
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f)
                            .background(AppColors.barColor2)
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f)
                            .background(AppColors.barColor3)
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1f)
                            .background(
                                AppColors.barColor4,
                                RoundedCornerShape(
                                    topEnd = dimensionResource(R.dimen.padding_big),
                                    bottomEnd = dimensionResource(R.dimen.padding_big)
                                )
                            )
                    )
                }
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // index -1 is the header row with the hearing loss categories
                    for (index in -1 until 8) {
                        if (index == -1) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Only this header box sets a height. The row wraps to that
                                // height, and CenterVertically centers the other three labels
                                // within it.
                                Box(
                                    modifier = Modifier
                                        .height(dimensionResource(R.dimen.slider_compare_item_h))
                                        .weight(1f)
                                        .fillMaxWidth(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        stringResource(R.string.normal),
                                        color = AppColors.textColor.copy(alpha = 0.2f)
                                    )
                                }
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxWidth(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        stringResource(R.string.mild),
                                        color = AppColors.textColor.copy(alpha = 0.2f)
                                    )
                                }
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxWidth(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        stringResource(R.string.moderate),
                                        color = AppColors.textColor.copy(alpha = 0.2f)
                                    )
                                }
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxWidth(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        stringResource(R.string.severe),
                                        color = AppColors.textColor.copy(alpha = 0.2f)
                                    )
                                }
                            }
                        } else {
                            // Here index runs from 0 to 7, and the same position is read from
                            // every array, so the four arrays must list their frequencies in the
                            // same order.
                            ItemSliderCompare(
                                testedEarsMain = testedEarsMain,
                                testedEarsSecondary = testedEarsSecondary,
                                dbsLeftMain = dbsLeftMain[index],
                                dbsRightMain = dbsRightMain[index],
                                dbsLeftSecondary = dbsLeftSecondary[index],
                                dbsRightSecondary = dbsRightSecondary[index]
                            )
                        }
                    }
                }
            }
        }
    }

}

/**
 * Shows one frequency row's bars. The left-ear bars use mainLineColor and the right-ear bars use
 * secondaryLineColor, while solid versus dashed tells the main profile from the secondary one.
 */
@Composable
fun ItemSliderCompare(
    testedEarsMain: Profile.TestedEars,
    testedEarsSecondary: Profile.TestedEars,
    dbsLeftMain: Double,
    dbsRightMain: Double,
    dbsLeftSecondary: Double,
    dbsRightSecondary: Double
) {
    // The width fraction is (dB + 100) / 100 clamped to 0..1. For example, -40 gives 0.6 of the
    // row width, -100 or lower gives 0 (an empty bar), and 0 or higher gives a full-width bar.
    val leftMainWidth = ((dbsLeftMain + 100.0) / 100.0).toFloat().coerceIn(0F, 1F)
    val rightMainWidth = ((dbsRightMain + 100.0) / 100.0).toFloat().coerceIn(0F, 1F)
    val leftSecondaryWidth = ((dbsLeftSecondary + 100.0) / 100.0).toFloat().coerceIn(0F, 1F)
    val rightSecondaryWidth = ((dbsRightSecondary + 100.0) / 100.0).toFloat().coerceIn(0F, 1F)
    // The column has the fixed item height, so rows stay aligned with the label column however
    // many bars are shown. Arrangement.Center keeps the visible bars grouped in the middle.
    Column(
        modifier = Modifier
            .height(dimensionResource(R.dimen.slider_compare_item_h))
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Bars are shown in this order: left main, left secondary, right main, right secondary. A
        // left bar is hidden only when that profile tested ONLY_RIGHT, and a right bar is hidden
        // only when it tested ONLY_LEFT. Any other tested-ears value shows both of that profile's
        // bars.
        if (testedEarsMain != Profile.TestedEars.ONLY_RIGHT) {
            MainLine(
                AppColors.mainLineColor,
                leftMainWidth
            )
            // A spacer follows every bar except the last right secondary bar, which ends the
            // column.
            LineChartSpacer()
        }
        if (testedEarsSecondary != Profile.TestedEars.ONLY_RIGHT) {
            SecondaryLine(
                AppColors.mainLineColor,
                leftSecondaryWidth
            )
            LineChartSpacer()
        }
        if (testedEarsMain != Profile.TestedEars.ONLY_LEFT) {
            MainLine(
                AppColors.secondaryLineColor,
                rightMainWidth
            )
            LineChartSpacer()
        }
        if (testedEarsSecondary != Profile.TestedEars.ONLY_LEFT) {
            SecondaryLine(
                AppColors.secondaryLineColor,
                rightSecondaryWidth
            )
        }
    }
}

/**
 * This is the vertical gap placed between stacked bars inside one frequency row.
 */
@Composable
fun LineChartSpacer() {
    Spacer(
        modifier = Modifier.height(dimensionResource(R.dimen.padding_small))
    )
}

/**
 * Draws a solid, rounded bar whose width is the given fraction of the space offered by the parent.
 * A fraction of 0 gives a bar of zero width.
 */
@Composable
fun MainLine(
    color: Color,
    width: Float,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth(width)
            .height(dimensionResource(R.dimen.slider_compare_line_h))
            .background(color, shape = RoundedCornerShape(size = 4.dp))
    )
}

@Composable
fun SecondaryLine(
    color: Color,
    width: Float,
) {
    // The line-height dimension is converted to pixels with the current density, so the dashed
    // stroke is as thick as a solid MainLine bar.
    val strokeWidth = with(LocalDensity.current) { dimensionResource(R.dimen.slider_compare_line_h).toPx() }
    // remember is keyed on color and stroke width, so the draw lambda is rebuilt only when one of
    // them changes. The result is passed as onDraw, so MiddleDashLine must yield a DrawScope
    // drawing function.
    val draw = remember(color, strokeWidth) { MiddleDashLine(color, strokeWidth) }
    // The canvas height is fixed at 8.dp rather than taken from the line-height dimension that
    // MainLine uses, while its width follows the same fraction rule.
    Canvas(
        modifier = Modifier
            .fillMaxWidth(width)
            .height(8.dp),
        onDraw = draw
    )

}
