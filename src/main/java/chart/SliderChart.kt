/*
 * Draws a hearing chart with two columns. The left column holds frequency labels. The right column
 * is a grid whose background is split into four colored severity zones, with one row of bars per
 * frequency. SliderChart builds both columns, each from a header plus eight rows of slider_item_h
 * height, so the labels line up with the bars. For grid rows 1 to 8 it passes dbsLeft[row - 1] and
 * dbsRight[row - 1] to ItemSlider. ItemSlider turns each value into a width fraction and shows the
 * left bar, the right bar or both, depending on testedEars.
 */
package chart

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.media.hearmoon.R
import app.theme.AppColors
import app.model.Profile
import app.hearing.AppUtils

@Composable
fun ItemSlider(testedEars: Profile.TestedEars, dbLeft: Double, dbRight: Double) {
    // Przelicza wartość dB z zakresu od -100 do 0 na ułamek szerokości paska
    // od 0.0 (pusta szerokość) do 1.0 (pełna szerokość), przycięty do tego zakresu.

    val leftProgress = ((dbLeft + 100.0) / 100.0).toFloat().coerceIn(0f, 1f)
    val rightProgress = ((dbRight + 100.0) / 100.0).toFloat().coerceIn(0f, 1f)

    // The fixed slider_item_h height keeps this row the same height as the matching label row in
    // SliderChart's left column. Center arrangement keeps one bar, or the pair with its spacer,
    // vertically centered in that height.
    Column(
        modifier = Modifier
            .height(dimensionResource(id = R.dimen.slider_item_h))
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Ucho Lewe
        if (testedEars != Profile.TestedEars.ONLY_RIGHT) {
            // The fraction applies to the width of the grid column this row sits in. With progress
            // 1.0 the bar therefore reaches the far end of the last background zone.
            Box(
                modifier = Modifier
                    .fillMaxWidth(leftProgress)
                    .height(10.dp)
                    .background(AppColors.leftColor, RoundedCornerShape(4.dp))
            )
        }

        // Odstęp między paskami, gdy testowano oba uszy
        if (testedEars == Profile.TestedEars.BOTH) {
            // The spacer is added only when both bars are drawn, so a single bar has no extra gap
            // above or below it.
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_small)))
        }

        // Ucho Prawe
        if (testedEars != Profile.TestedEars.ONLY_LEFT) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(rightProgress)
                    .height(10.dp)
                    .background(AppColors.rightColor, RoundedCornerShape(4.dp))
            )
        }
    }
}

@Composable
fun SliderChart(testedEars: Profile.TestedEars, dbsLeft: DoubleArray, dbsRight: DoubleArray) {
    Box(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.padding_big))
            .wrapContentHeight()
            .fillMaxWidth()
    ) {
        // The weights give the label column 20% of the width and the grid column 80%.
        Row(horizontalArrangement = Arrangement.Start) {

            // LEWA KOLUMNA - Oś Częstotliwości
            Box(modifier = Modifier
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
                // SpaceBetween spreads the header and the eight label rows over the full column
                // height, matching the grid column's own SpaceBetween layout of nine rows.
                Column(
                    modifier = Modifier.fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Nagłówek - przygaszony tekst (Alpha = 0.2)
                    Box(
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.slider_item_h))
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.hz),
                            color = AppColors.labelTextColor.copy(alpha = 0.2f)
                        )
                    }

                    // 8 Poziomych wierszy z częstotliwościami
                    repeat(8) { indexAxis ->
                        Box(
                            modifier = Modifier
                                .height(dimensionResource(R.dimen.slider_item_h))
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            // AppUtils.frequencyLabels must hold at least 8 entries. Label
                            // indexAxis sits beside the bars built from dbsLeft[indexAxis] and
                            // dbsRight[indexAxis].
                            Text(
                                text = AppUtils.frequencyLabels[indexAxis],
                                color = AppColors.labelTextColor
                            )
                        }
                    }
                }
            }

            // PRAWA KOLUMNA - Siatka i suwaki
            Box(modifier = Modifier
                .weight(0.8f)
                .fillMaxSize()
            ) {
                // Tło w 4 strefach
                Row(modifier = Modifier.matchParentSize(), horizontalArrangement = Arrangement.Start) {
                    // Each of the four weight-1 zones covers a quarter of the grid width, which is
                    // 25 dB of the -100 to 0 scale used by ItemSlider. A bar for -40 dB ends at
                    // 0.6 of the width, inside the third zone. matchParentSize sizes this
                    // background to the Box without affecting how tall the Box is.
                    Box(modifier = Modifier.fillMaxSize().weight(1f).background(AppColors.normalColor))
                    Box(modifier = Modifier.fillMaxSize().weight(1f).background(AppColors.mildColor))
                    Box(modifier = Modifier.fillMaxSize().weight(1f).background(AppColors.moderateColor))
                    // Only the last zone rounds its end corners, which mirrors the rounded start
                    // corners of the label column so the whole chart reads as one rounded shape.
                    Box(modifier = Modifier.fillMaxSize().weight(1f).background(
                        AppColors.severeColor,
                        RoundedCornerShape(
                            topEnd = dimensionResource(R.dimen.padding_big),
                            bottomEnd = dimensionResource(R.dimen.padding_big)
                        )
                    ))
                }

                // Wnętrze wykresu wyrysowane na tle wykresu
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Nagłówek opisowy nad kolumnami siły
                    repeat(9) { row ->
                        if (row == 0) {
                            // Wiersz pierwszy to 4 kolumny z podpisanymi strefami stopni ubytku
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Only this header cell has the fixed slider_item_h height, so it
                                // sets the header row's height to match the Hz header cell on the
                                // left. The other three cells wrap their text and are centered by
                                // CenterVertically.
                                Box(modifier = Modifier.height(dimensionResource(R.dimen.slider_item_h)).weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                                    Text(
                                        text = stringResource(R.string.normal),
                                        color = AppColors.labelTextColor.copy(alpha = 0.2f)
                                    )
                                }
                                // Every header cell has weight 1, like the background zones, so
                                // each severity label sits centered over its own colored zone.
                                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                                    Text(
                                        text = stringResource(R.string.mild),
                                        color = AppColors.labelTextColor.copy(alpha = 0.2f)
                                    )
                                }
                                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                                    Text(
                                        text = stringResource(R.string.moderate),
                                        color = AppColors.labelTextColor.copy(alpha = 0.2f)
                                    )
                                }
                                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                                    Text(
                                        text = stringResource(R.string.severe),
                                        color = AppColors.labelTextColor.copy(alpha = 0.2f)
                                    )
                                }
                            }
                        } else {
                            // Reszta wierszy: po jednym suwaku na każdą z 8 częstotliwości
                            ItemSlider(
                                testedEars = testedEars,
                                dbLeft = dbsLeft[row - 1],
                                dbRight = dbsRight[row - 1]
                            )
                        }
                    }
                }
            }
        }
    }
}
