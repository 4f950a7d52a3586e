/*
 * Shows a profile's per-ear dB readings as a results screen. TestResultScreen reads the selected
 * profile from the view model and hands it to TestResultContent. That screen lets the user switch
 * between a line-chart tab and a slider tab, always lists a frequency table under the chosen tab,
 * and keeps a continue button at the bottom. Every section gets the same testedEars value and the
 * same two eight-entry arrays, and each one hides the left or right column or legend when only the
 * other ear was tested. toPercentText turns each reading and its reference into the percent text
 * shown in the table.
 */
package ui.hearingtest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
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
import app.hearing.AppUtils
import app.ui.common.BigButton
import app.ui.common.ImageTabItem
import app.ui.common.ImageTabRow
import chart.LineChart
import chart.SliderChart
import com.media.hearmoon.R
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavController
import app.theme.AppColors
import app.model.Profile

/**
 * Builds the frequency table: one header row and then eight data rows. Each row is read by index i
 * from AppUtils.frequencyLabels, AppUtils.referenceThresholds and both dB arrays, so all four must
 * hold at least eight entries or indexing throws. Both ears' percent texts are computed for every
 * row, even when ItemFreqResult will hide one of them.
 */
@Composable
fun FreqAnaliseContent(
    testedEars: Profile.TestedEars,
    dbsLeft: DoubleArray,
    dbsRight: DoubleArray
){


    val freqs = AppUtils.frequencyLabels
    val refDb = AppUtils.referenceThresholds

    Column(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.padding_big))
            .fillMaxWidth()
            .wrapContentHeight()
            .background(AppColors.onSurface.copy(alpha = 0.1f), RoundedCornerShape(28.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Header cells use weight(1f) and the same testedEars checks as ItemFreqResult, so each
        // header sits over its values: two equal columns for a single ear, three for both.
        Row(
            modifier = Modifier.padding(dimensionResource(R.dimen.padding_big))
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {

            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                Alignment.Center
            ){
                Text(
                    text = stringResource(R.string.hz),
                    color = AppColors.onSurface,
                    fontWeight = FontWeight.Bold)
            }



            if (testedEars != Profile.TestedEars.ONLY_RIGHT) {
                // Cabeçalho da coluna do ouvido esquerdo
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.left_ear).uppercase(),
                        color = AppColors.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            if (testedEars != Profile.TestedEars.ONLY_LEFT) {
                // Cabeçalho da coluna do ouvido direito
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    Alignment.Center
                ){
                    Text(
                        text = stringResource(R.string.right_ear).uppercase(),
                        color = AppColors.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                }
            }



        }


        // The count of eight is fixed here rather than taken from the arrays' sizes, so longer
        // arrays are shown only up to index 7.
        for(i in 0 until 8){

            val hz = freqs[i]
            val dbMin = refDb[i]

            ItemFreqResult(
                testedEars = testedEars,
                label = hz,
                leftValue = toPercentText(dbMin, dbsLeft[i]),
                rightValue= toPercentText(dbMin, dbsRight[i]),
            )

            // A 1dp divider goes only between rows, so eight rows get seven dividers and nothing
            // follows the last row.
            if(i != 7){
                Spacer(
                    modifier = Modifier.height(1.dp)
                        .padding(
                            start = dimensionResource(R.dimen.padding_big),
                            end = dimensionResource(R.dimen.padding_big)
                        )
                        .background(AppColors.onSurface.copy(alpha = 0.2f))
                        .fillMaxWidth()
                )
            }

        }

    }


}

/**
 * Draws one table row whose cells line up with the header through the same equal weights and ear
 * checks. The "100%" defaults match what toPercentText returns for a reading at or below its
 * reference. Values are drawn at 0.2 alpha, dimmer than the bold header text.
 */
@Composable
fun ItemFreqResult(
    testedEars: Profile.TestedEars,
    label: String,
    leftValue: String = "100%",
    rightValue: String = "100%",
){

    Row (
        modifier = Modifier.padding(dimensionResource(R.dimen.padding_big))
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {

        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            Alignment.Center
        ){

            Text(
                text = label,
                color = AppColors.onSurface,
            )

        }


        if (testedEars != Profile.TestedEars.ONLY_RIGHT) {
            // Valor do ouvido esquerdo
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                Alignment.Center
            ) {
                Text(
                    text = leftValue,
                    color = AppColors.onSurface.copy(alpha = 0.2f),
                )
            }
        }

        if (testedEars != Profile.TestedEars.ONLY_LEFT) {
            // Valor do ouvido direito
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                Alignment.Center
            ){
                Text(
                    text = rightValue,
                    color = AppColors.onSurface.copy(alpha = 0.2f),
                )
            }
        }



    }

}

@Composable
fun ProfileGraphContent(
    testedEars: Profile.TestedEars,
    dbsLeft: DoubleArray,
    dbsRight: DoubleArray
){

    // LineChart receives the negation of showLeft, so that argument is false at first and becomes
    // true only after the right-ear swatch is tapped. Because the state is remembered, it survives
    // recomposition but resets to true whenever this content leaves composition.
    var showLeft by remember { mutableStateOf(true) }

    Box(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.padding_big))
            .height(300.dp)
            .background(AppColors.onSurface.copy(alpha = 0.1f), RoundedCornerShape(28.dp))
            .fillMaxWidth(),
    ){
        LineChart(testedEars, dbsLeft, dbsRight, !showLeft)

        // The legend overlay comes after the chart in the same Box, so it is drawn on top of it,
        // 40dp in from the edges and anchored at the bottom center.
        Box(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {

            // Linha contendo as legendas dos gráficos
            Row (
                horizontalArrangement = Arrangement.Start
            ){

                // Only the 24dp colored squares are clickable; the text labels beside them do not
                // react to taps.
                if (testedEars != Profile.TestedEars.ONLY_RIGHT) {
                    // Função de manipulação de cliques para a legenda do ouvido esquerdo
                    Box(
                        modifier = Modifier
                            .clickable(
                                onClick = { showLeft = true }
                            )
                            .size(24.dp)
                            .background(AppColors.leftEarColor)
                    )

                    Spacer(Modifier.width(dimensionResource(R.dimen.padding_normal)))

                    // Texto legenda ouvido esquerdo
                    Text(
                        text = stringResource(R.string.left_ear).uppercase(),
                        color = AppColors.onSurface
                    )
                }

                // The wide gap is added only when both legends are present, so a single-ear legend
                // has no stray trailing space.
                if (testedEars == Profile.TestedEars.BOTH) {
                    Spacer(Modifier.width(dimensionResource(R.dimen.padding_big_double)))
                }

                if (testedEars != Profile.TestedEars.ONLY_LEFT) {
                    // Função de manipulação de cliques para a legenda do ouvido direito
                    Box(
                        modifier = Modifier
                            .clickable(
                                onClick = { showLeft = false }
                            )
                            .size(24.dp)
                            .background(AppColors.rightEarColor)
                    )

                    Spacer(Modifier.width(dimensionResource(R.dimen.padding_normal)))

                    // Texto legenda ouvido direito
                    Text(
                        text = stringResource(R.string.right_ear).uppercase(),
                        color = AppColors.onSurface
                    )
                }
            }
        }
    }


}

/**
 * Unlike the graph tab, this legend has no click handlers and no state. It only labels
 * SliderChart, using the ear colors at 0.8 alpha, and the CenterEnd box pushes it to the right
 * under the chart.
 */
@Composable
fun SliderResultContent(
    testedEars: Profile.TestedEars,
    dbsLeft: DoubleArray,
    dbsRight: DoubleArray
){

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){

        SliderChart(testedEars ,dbsLeft, dbsRight)

        Box(
            modifier = Modifier.wrapContentHeight().fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd,
        ){
            Row (
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.padding_big))
                    .wrapContentWidth()
                    .background(AppColors.onSurface.copy(alpha = 0.1f), RoundedCornerShape(16.dp))
                    .padding(dimensionResource(R.dimen.padding_big)),
                horizontalArrangement = Arrangement.Start
            ){

                if (testedEars != Profile.TestedEars.ONLY_RIGHT) {
                    // Legenda do ouvido esquerdo
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .background(AppColors.leftEarColor.copy(alpha = 0.8f))
                    )

                    Spacer(Modifier.width(dimensionResource(R.dimen.padding_normal)))

                    // Texto legenda ouvido esquerdo
                    Text(
                        text = stringResource(R.string.left_ear).uppercase(),
                        color = AppColors.onSurface.copy(alpha = 0.8f)
                    )
                }

                if (testedEars == Profile.TestedEars.BOTH) {
                    Spacer(Modifier.width(dimensionResource(R.dimen.padding_big_double)))
                }

                if (testedEars != Profile.TestedEars.ONLY_LEFT) {
                    // Legenda do ouvido direito
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .background(AppColors.rightEarColor.copy(alpha = 0.8f))
                    )

                    Spacer(Modifier.width(dimensionResource(R.dimen.padding_normal)))

                    // Texto legenda ouvido direito
                    Text(
                        text = stringResource(R.string.right_ear).uppercase(),
                        color = AppColors.onSurface.copy(alpha = 0.8f)
                    )
                }

            }
        }


    }

}

@Composable
fun TestResultScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
){
    // Collects the selected profile as Compose state and draws nothing while it is null. Each new
    // value emitted by the flow recomposes the content with that profile.
    val selectedProfile by mainViewModel.selectedProfileFlow.collectAsState()
    selectedProfile?.let {
        // NavigateToSaveProfileScreen(navController) yields a function that the trailing ()
        // invokes, so navigation runs only when the continue button is pressed.
        TestResultContent(
            profile = it,
            onContinueClick = { NavigateToSaveProfileScreen(navController)() }
        )
    }
}

@Composable
fun TestResultContent(
    profile: Profile,
    onContinueClick: () -> Unit,
){

    // A missing array becomes eight zeros. With a zero reading, toPercentText returns "100%" for
    // any non-negative reference, so an ear with no data reads 100% across the table.
    val dbsLeft = profile.dbsLeft ?: DoubleArray(8)
    val dbsRight = profile.dbsRight ?: DoubleArray(8)

    val testedEars = profile.testedEars

    val scrollState = rememberScrollState()

    // Tabs
    var selectedTab by remember { mutableStateOf(0) }

    // Screens
    var profileGraphScreen: @Composable () -> Unit = { ProfileGraphContent(testedEars ,dbsLeft, dbsRight) }
    var sliderResultScreen: @Composable () -> Unit = { SliderResultContent(testedEars ,dbsLeft, dbsRight) }

    // The tab list is rebuilt on every recomposition. selectedTab is used directly as an index
    // into this two-item list, so any value passed back through onTabSelected must be 0 or 1.
    val tabs = listOf(
        ImageTabItem(
            stringResource(R.string.graph),
            painterResource(R.drawable.svg_result_graph),
            profileGraphScreen),
        ImageTabItem(
            stringResource(R.string.sliders),
            painterResource(R.drawable.svg_result_sliders),
            sliderResultScreen),
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ){

        // This is the only weighted child, so it takes all the height left after the button box,
        // whatever the 0.7 fraction. The chosen tab and the table scroll inside it while the
        // button stays fixed below.
        Column(
            modifier = Modifier
                .weight(0.7f)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            ImageTabRow(
                tabs = tabs,
                selectedIndex = selectedTab,
                onTabSelected = { selectedTab = it }
            )

            Column(modifier = Modifier.fillMaxSize()) {
                // Only the chosen tab's content is composed. Switching tabs removes the other tab
                // from composition and drops its remembered state, such as the graph's legend
                // choice.
                tabs[selectedTab].screen()
                FreqAnaliseContent(testedEars ,dbsLeft, dbsRight)
            }

        }

        Box(
            modifier = Modifier
                .padding(dimensionResource(R.dimen.padding_screen_offset_big)),
            contentAlignment = Alignment.BottomCenter
        ){
            // Continue Button
            BigButton(
                onClick = { onContinueClick() },
                text = stringResource(R.string.btn_continue),
            )
        }
    }

}

/**
 * A reading above its reference is shown as a ratio to it. For dbMin 20 and db 30, 30*100/20 =
 * 150, giving "150%". For db 21.5 the result 107.5 is cut to 107, because toInt truncates toward
 * zero.
 */
fun toPercentText(dbMin: Double, db: Double): String {
    // Se não passou da referência, mostra 100%
    if (db <= dbMin) return "100%"

    // Um valor de 0 dB entra no cálculo como -1
    val safeDb = if (db == 0.0) -1.0 else db

    // The zero-to-minus-one case is reached only when dbMin is negative. For example, dbMin -10
    // and db 0 give -1*100/-10 = 10, so "10%". A dbMin of 0 with a positive db divides to
    // Infinity, which toInt turns into Int.MAX_VALUE.
    val percent = (safeDb * 100 / dbMin).toInt()

    // Retorna a string formatada
    return "$percent%"
}
