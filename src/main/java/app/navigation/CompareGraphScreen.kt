/*
 * Shows two hearing profiles from the view model's pending pair side by side. Image tabs switch
 * between a line chart and a slider chart, followed by a legend for both ears and a table with one
 * row per frequency. CompareGraphScreen collects the pair as Compose state and uses
 * AppUtils.defaultProfile for a missing side, then passes both profiles to CompareGraphContent,
 * which owns the selected tab. The charts and the table all receive the same six inputs: each
 * profile's tested ears and its left and right arrays, with a null array replaced by a zeroed
 * DoubleArray(8).
 */
package app.navigation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.model.Profile
import app.model.Profile.TestedEars
import app.theme.AppColors
import app.hearing.AppUtils
import app.ui.common.BigButton
import app.ui.common.ImageTabItem
import app.ui.common.ImageTabRow
import presentation.viewmodel.MainViewModel
import chart2.CompareLineChart
import chart2.CompareSliderChart
import ui.hearingtest.toPercentText
import com.media.hearmoon.R

@Composable
fun CompareGraphScreen(navController: NavController, mainViewModel: MainViewModel) {
    // collectAsState recomposes the screen on each emission of pendingPairFlow, so the shown
    // profiles always follow the view model's current pair.
    val compareProfiles by mainViewModel.pendingPairFlow.collectAsState()

    // Either side of the pair may be null. For example, when only the first profile is set, the
    // second legend line and table column show the default profile's name and values.
    val profileMain = compareProfiles.first ?: AppUtils.defaultProfile
    val profileSecondary = compareProfiles.second ?: AppUtils.defaultProfile

    // The done callback is whatever PopBackStackAction builds from the nav controller, so the
    // content below never touches navigation itself.
    CompareGraphContent(
        profileMain = profileMain,
        profileSecondary = profileSecondary,
        onDoneClick = PopBackStackAction(navController)
    )
}

@Composable
fun CompareGraphContent(profileMain: Profile, profileSecondary: Profile, onDoneClick: () -> Unit) {
    // The scroll position is remembered across recompositions, so switching tabs does not reset
    // it.
    val scrollState = rememberScrollState()

    // Indexes imageTabItems and starts at 0, the graph tab. It uses plain remember, so it lasts
    // only while this composable stays in composition.
    var selectedTab by remember { mutableStateOf(0) }

    // Rebuilt on every recomposition. Each item's lambda is not run here; it runs below only for
    // the item at selectedTab, so index 0 draws the line chart and index 1 draws the sliders.
    val imageTabItems = listOf(
        ImageTabItem(stringResource(R.string.graph), painterResource(R.drawable.svg_result_graph)) { CompareChartContent(profileMain, profileSecondary) },
        ImageTabItem(stringResource(R.string.sliders), painterResource(R.drawable.svg_result_sliders)) { CompareSliderContent(profileMain, profileSecondary) }
    )

    // The outer column fills the screen and gives the inner column the bounded height that
    // verticalScroll needs.
    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // This is the only weighted child, so the 0.7f weight still gives it all the remaining
        // height. Tabs, legend, chart, table and button scroll together inside it.
        Column(
            modifier = Modifier
                .weight(0.7f)
                .verticalScroll(scrollState)
        ) {
            // Tabs
            ImageTabRow(
                tabs = imageTabItems,
                selectedIndex = selectedTab
            ) { selectedTab = it }

            // Legend
            Row(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.padding_screen_offset_big))
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(AppColors.cardBackground, RoundedCornerShape(dimensionResource(R.dimen.padding_big)))
                    .padding(dimensionResource(R.dimen.padding_big)),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                // The left legend lists the heading, then one row per profile pairing its line
                // icon with its name, main first and secondary second. The right column at 124
                // keeps the same order.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        stringResource(R.string.left_ear).uppercase(),
                        color = AppColors.textPrimary
                    )

                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(painter = painterResource(R.drawable.svg_legend_left_main), contentDescription = "")
                        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.padding_normal)))
                        // Names are uppercased and drawn at 40% alpha so they read as secondary to
                        // the ear heading.
                        Text(profileMain.name.uppercase(), color = AppColors.textPrimary.copy(alpha = 0.4f))
                    }

                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(painter = painterResource(R.drawable.svg_legend_left_secondary), contentDescription = "")
                        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.padding_normal)))
                        Text(profileSecondary.name.uppercase(), color = AppColors.textPrimary.copy(alpha = 0.4f))
                    }
                }
                // Mirrors the left column with right-ear icons. The legend always shows both ears
                // for both profiles, whatever their testedEars, unlike the frequency table.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        stringResource(R.string.right_ear).uppercase(),
                        color = AppColors.textPrimary
                    )

                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(painter = painterResource(R.drawable.svg_legend_right_main), contentDescription = "")
                        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.padding_normal)))
                        Text(profileMain.name.uppercase(), color = AppColors.textPrimary.copy(alpha = 0.4f))
                    }

                    Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(painter = painterResource(R.drawable.svg_legend_right_secondary), contentDescription = "")
                        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.padding_normal)))
                        Text(profileSecondary.name.uppercase(), color = AppColors.textPrimary.copy(alpha = 0.4f))
                    }
                }
            }

            // Slider and Values
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                horizontalAlignment = Alignment.Start
            ) {
                // Draws whichever tab is selected, with the frequency table below it.
                imageTabItems[selectedTab].screen()

                // The table uses the same null-to-zeros fallback as the charts, so a profile with
                // no arrays still gets eight rows.
                CompareFreqContent(
                    profileMain.testedEars,
                    profileSecondary.testedEars,
                    profileMain.dbsLeft ?: DoubleArray(8),
                    profileSecondary.dbsLeft ?: DoubleArray(8),
                    profileMain.dbsRight ?: DoubleArray(8),
                    profileSecondary.dbsRight ?: DoubleArray(8)
                )
            }

            // Button Done
            Box(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.padding_screen_offset_big)),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Wrapped in a lambda so the current callback is invoked on each click.
                BigButton(onClick = { onDoneClick() }, text = stringResource(R.string.btn_done))
            }
        }
    }
}

/**
 * Gives the line chart a fixed 300 dp height, because the scrolling parent offers no bounded
 * height of its own.
 */
@Composable
fun CompareChartContent(profileMain: Profile, profileSecondary: Profile) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
    ) {
        // Argument order is main then secondary for the left ear, then the same for the right ear.
        // The slider chart and the table take the same order.
        CompareLineChart(
            profileMain.testedEars,
            profileSecondary.testedEars,
            profileMain.dbsLeft ?: DoubleArray(8),
            profileSecondary.dbsLeft ?: DoubleArray(8),
            profileMain.dbsRight ?: DoubleArray(8),
            profileSecondary.dbsRight ?: DoubleArray(8)
        )
    }
}

/**
 * Unlike the line chart, the slider chart gets no fixed height and sizes itself inside the column.
 */
@Composable
fun CompareSliderContent(profileMain: Profile, profileSecondary: Profile) {
    Column {
        CompareSliderChart(
            profileMain.testedEars,
            profileSecondary.testedEars,
            profileMain.dbsLeft ?: DoubleArray(8),
            profileSecondary.dbsLeft ?: DoubleArray(8),
            profileMain.dbsRight ?: DoubleArray(8),
            profileSecondary.dbsRight ?: DoubleArray(8)
        )
    }
}

/**
 * Draws a header row and then eight value rows. Which ear columns appear depends only on the two
 * testedEars values.
 */
@Composable
fun CompareFreqContent(
    testedEarsMain: TestedEars,
    testedEarsSecondary: TestedEars,
    dbsLeftMain: DoubleArray,
    dbsLeftSecondary: DoubleArray,
    dbsRightMain: DoubleArray,
    dbsRightSecondary: DoubleArray
) {
    // Modifier order matters: padding comes first, so the 10% alpha rounded background is drawn
    // inset from the parent's edges.
    Column(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.padding_big))
            .fillMaxWidth()
            .wrapContentHeight()
            .background(AppColors.textPrimary.copy(alpha = 0.1f), RoundedCornerShape(28.dp)),
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier
                .padding(dimensionResource(R.dimen.padding_big))
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Freq
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The frequency column takes one weight share, like each ear column, so the header
                // lines up with the label cells of the rows.
                Text(stringResource(R.string.hz), color = AppColors.textPrimary, fontWeight = FontWeight.Bold)
            }
            // Left
            if (testedEarsMain != TestedEars.ONLY_RIGHT || testedEarsSecondary != TestedEars.ONLY_RIGHT) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(stringResource(R.string.left_ear).uppercase(), color = AppColors.textPrimary, fontWeight = FontWeight.Bold)
                }
            }
            // Right
            if (testedEarsMain != TestedEars.ONLY_LEFT || testedEarsSecondary != TestedEars.ONLY_LEFT) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(stringResource(R.string.right_ear).uppercase(), color = AppColors.textPrimary, fontWeight = FontWeight.Bold)
                }
            }
        }

        // The fixed count of 8 indexes every array plus AppUtils.frequencyLabels and
        // referenceThresholds, so any of them holding fewer than eight entries throws
        // ArrayIndexOutOfBoundsException.
        for (i in 0 until 8) {
            // Positional order here is left main, right main, left secondary, right secondary.
            // This differs from this function's own parameter order but matches
            // ItemCompareFreqResult's parameters one to one.
            ItemCompareFreqResult(
                testedEarsMain,
                testedEarsSecondary,
                AppUtils.frequencyLabels[i],
                toPercentText(AppUtils.referenceThresholds[i], dbsLeftMain[i]),
                toPercentText(AppUtils.referenceThresholds[i], dbsRightMain[i]),
                toPercentText(AppUtils.referenceThresholds[i], dbsLeftSecondary[i]),
                toPercentText(AppUtils.referenceThresholds[i], dbsRightSecondary[i])
            )

            // Dividers go only between rows, so eight rows get seven lines and none follows the
            // last row.
            if (i != 7) {
                // Padding is applied before background, so the one-dp line is drawn inset by
                // padding_big on each side rather than full width.
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .padding(start = dimensionResource(R.dimen.padding_big), end = dimensionResource(R.dimen.padding_big))
                        .background(AppColors.textPrimary.copy(alpha = 0.2f))
                        .fillMaxWidth()
                )
            }
        }
    }
}

/**
 * The "100%" defaults apply only when a caller omits a value; CompareFreqContent always passes all
 * four.
 */
@Composable
fun ItemCompareFreqResult(
    testedEarsMain: TestedEars,
    testedEarsSecondary: TestedEars,
    label: String,
    dbsLeftMain: String = "100%",
    dbsRightMain: String = "100%",
    dbsLeftSecondary: String = "100%",
    dbsRightSecondary: String = "100%"
) {
    // Uses the same padding, arrangement and weights as the header row in CompareFreqContent, so
    // each value cell sits under its ear heading.
    Row(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.padding_big))
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The label cell takes one weight share. With both ear groups shown, the row splits into
        // equal thirds.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(label, color = AppColors.textPrimary)
        }
        // The left group, if shown, takes one weight share. Its cells split that share, so when one
        // profile is ONLY_RIGHT, the other's cell fills the whole group.
        if (testedEarsMain != TestedEars.ONLY_RIGHT || testedEarsSecondary != TestedEars.ONLY_RIGHT) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                if (testedEarsMain != TestedEars.ONLY_RIGHT) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Main and secondary are told apart only by position: within each group,
                        // main's cell comes first.
                        Text(dbsLeftMain, color = AppColors.textPrimary.copy(alpha = 0.2f))
                    }
                }
                if (testedEarsSecondary != TestedEars.ONLY_RIGHT) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(dbsLeftSecondary, color = AppColors.textPrimary.copy(alpha = 0.2f))
                    }
                }
            }
        }
        // Mirrors the left group for the right ear. For example, main ONLY_LEFT with secondary
        // ONLY_RIGHT shows only main in the left group and only secondary in the right group, each
        // filling its whole group.
        if (testedEarsMain != TestedEars.ONLY_LEFT || testedEarsSecondary != TestedEars.ONLY_LEFT) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                if (testedEarsMain != TestedEars.ONLY_LEFT) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(dbsRightMain, color = AppColors.textPrimary.copy(alpha = 0.2f))
                    }
                }
                if (testedEarsSecondary != TestedEars.ONLY_LEFT) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(dbsRightSecondary, color = AppColors.textPrimary.copy(alpha = 0.2f))
                    }
                }
            }
        }
    }
}
