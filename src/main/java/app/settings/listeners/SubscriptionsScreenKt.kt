/*
 * Builds the subscription purchase screen. SubscriptionsScreen reads product details from
 * BillingViewModel, turns them into titles and prices, and passes them with purchase callbacks to
 * SubscriptionsContent. SubscriptionsContent stacks three SubscriptionsItem cards for week, month
 * and year, each a clickable row with the price over an icon, the title text and an arrow. Titles
 * and prices live in remembered state inside SubscriptionsScreen and are rewritten on each
 * recomposition from the latest product map. Each card's click starts a purchase for one fixed
 * product id, but only when the hosting activity was found.
 */
package app.settings.listeners

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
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
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.hearing.AppUtils
import app.theme.AppColors
import com.media.hearmoon.R
import presentation.viewmodel.BillingViewModel

/**
 * Stateless layout: every value and callback comes from the caller, so the cards render whatever
 * SubscriptionsScreen passes, including the unavailable notice in place of titles.
 */
@Composable
fun SubscriptionsContent(
    titleWeek: String,
    titleMonth: String,
    titleYear: String,
    priceWeek: String,
    priceMonth: String,
    priceYear: String,
    buyWeek: () -> Unit,
    buyMonth: () -> Unit,
    buyYear: () -> Unit
){

    Column (
        modifier = Modifier.padding(dimensionResource(R.dimen.padding_screen_offset_small)),
        verticalArrangement = Arrangement.Top
    ){
        // Cards appear in week, month, year order, with a SettingsSpacer between each pair and
        // none after the last.
        SubscriptionsItem(
            title = titleWeek,
            price = priceWeek,
            onClick = buyWeek
        )

        SettingsSpacer()

        SubscriptionsItem(
            title = titleMonth,
            price = priceMonth,
            onClick = buyMonth
        )

        SettingsSpacer()

        SubscriptionsItem(
            title = titleYear,
            price = priceYear,
            onClick = buyYear
        )

    }
}
/**
 * One clickable card. isTrial defaults to false, and when it is true a small trial badge sits
 * beside the title. Taps anywhere on the card, including its horizontal padding, reach onClick,
 * because clickable is applied before padding.
 */
@Composable
fun SubscriptionsItem(
    title: String,
    price: String,
    onClick: () -> Unit,
    isTrial: Boolean = false
){

    // Base modifier shared by the row: full width, height fitted to content but at least 96dp,
    // with the rounded card background drawn behind everything the Row adds after it.
    val borderRect = Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .defaultMinSize(minHeight = 96.dp)
        .background(
            AppColors.cardBackground,
            shape = RoundedCornerShape(
                dimensionResource(R.dimen.corner_item_settings)
            )
        )

    // SpaceBetween arranges three children: a fixed 88dp icon box, a weighted text area that takes
    // the leftover width, and a trailing arrow.
    Row(
        borderRect.clickable{ onClick() }
            .padding(
                start = dimensionResource(R.dimen.padding_normal),
                end = dimensionResource(R.dimen.padding_normal)
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

            // A Box draws its children in order, so the premium image comes first and the price
            // text is drawn centered on top of it.
            Box (
                modifier = Modifier
                    .size(88.dp)
                    .background(
                        AppColors.iconBackground,
                        shape = RoundedCornerShape(dimensionResource(R.dimen.corner_icon_back_settings))
                    ),
                contentAlignment = Alignment.Center
            ) {

                    Image(
                        painter = painterResource(R.drawable.svg_settings_premium_icon),
                        contentDescription = null
                    )

                    // The price is drawn over the icon
                    Text(
                        price,
                        style = TextStyle(
                            color = Color.White,
                            fontSize = dimensionResource(R.dimen.text_size_middle).value.sp
                        )
                    )

            }




        // weight(1f) gives this box the width left over after the 88dp icon box and the arrow are
        // measured, so long text wraps here instead of pushing the arrow off the row.
        Box (
            modifier = Modifier
                .weight(1f)
                .padding(dimensionResource(R.dimen.padding_big)),
            contentAlignment = Alignment.CenterStart
        ) {

            Column (
                modifier = Modifier.wrapContentHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {

                    Row (
                        modifier = Modifier.wrapContentHeight(),
                        verticalAlignment = Alignment.CenterVertically
                    ){

                            // Both this text and the trial badge carry weight(1f), so with a badge
                            // each takes half the row, and without one the title fills it. The
                            // dimen number is reused as sp, so a 14dp dimen becomes 14.sp and font
                            // scaling still applies.
                            Text(
                                text = title.uppercase(),
                                modifier = Modifier.fillMaxWidth().weight(1f),
                                color = Color.White,
                                fontSize = dimensionResource(R.dimen.text_size_small).value.sp
                            )


                        if(isTrial){

                            // The first padding acts as a margin outside the 40% black background,
                            // and the second padding spaces the label inside it.
                            Box (
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f)
                                    .padding(
                                        start = dimensionResource(R.dimen.padding_normal),
                                        end = dimensionResource(R.dimen.padding_normal)
                                    )
                                    .background(
                                        color = Color.Black.copy(0.4f),
                                        RoundedCornerShape(4.dp)
                                    )
                                    .padding(dimensionResource(R.dimen.padding_normal))
                            ) {

                                    Text(
                                        stringResource(R.string.trial),
                                        style = TextStyle(
                                            color = Color.White,
                                            fontSize = 10.sp
                                        ),
                                    )

                            }
                        }
                    }

                    // Drawn on every card whatever isTrial is, at half the alpha of the text
                    // colour.
                    Text(
                        stringResource(R.string.cancel_any_time),
                        modifier = Modifier.padding(end = dimensionResource(R.dimen.padding_big)),
                        color = AppColors.textColor.copy(alpha = 0.5f),
                        fontSize = dimensionResource(R.dimen.text_size_middle).value.sp
                    )


            }
        }


        Icon(
            painter = painterResource(R.drawable.svg_arrow_right),
            contentDescription = "",
            modifier = Modifier.padding(end = dimensionResource(R.dimen.padding_item_offset)),
            tint = AppColors.textColor
        )

    }

}

/**
 * Screen entry point. On each recomposition it derives display state from the product map. A null
 * or empty map puts the unavailable notice in all three titles. A non-empty map restores the
 * period titles and fills the price of each of the three product ids found in it.
 */
@Composable
fun SubscriptionsScreen(billingViewModel: BillingViewModel, navController: NavController){
    val context = LocalContext.current
    // findActivity is called with AppUtils as receiver scope and may yield null. In that case each
    // buy callback below does nothing.
    val act = with(AppUtils) { context.findActivity() }
    // collectAsState subscribes to the view model's flow, so a new map triggers recomposition and
    // the checks below run again.
    val skuList = billingViewModel.skuDetails.collectAsState().value
    val titleWeek = stringResource(R.string.week)
    val titleMonth = stringResource(R.string.month)
    val titleYear = stringResource(R.string.year)
    // Prices start empty and change only when a matching key is present. Nothing clears them, so a
    // price stays once it is set, and a product missing from the map leaves its card with an empty
    // price.
    var priceWeek by remember { mutableStateOf("") }
    var priceMonth by remember { mutableStateOf("") }
    var priceYear by remember { mutableStateOf("") }
    // Titles are held in remembered state so the notice can replace them; they go back to the
    // period names once product details arrive.
    var shownTitleWeek by remember { mutableStateOf(titleWeek) }
    var shownTitleMonth by remember { mutableStateOf(titleMonth) }
    var shownTitleYear by remember { mutableStateOf(titleYear) }
    // No product details loaded: show the purchases-unavailable notice instead of the titles
    if(skuList == null){
        shownTitleWeek = stringResource(R.string.purchases_unavailable)
        shownTitleMonth = stringResource(R.string.purchases_unavailable)
        shownTitleYear = stringResource(R.string.purchases_unavailable)
    }
    skuList?.let {
        // Example: a map holding only the weekly and monthly ids sets those two prices and
        // restores all three titles, so the year card shows its period title with an empty price.
        if(skuList.isNotEmpty()){
            shownTitleWeek = titleWeek
            shownTitleMonth = titleMonth
            shownTitleYear = titleYear
            // These keys must match the ids passed to purchase below, so that the price shown
            // belongs to the product that is bought.
            skuList["premium_hearmoon_weekly"]?.let {
                priceWeek = it.price
            }
            skuList["premium_hearmoon_monthly"]?.let {
                priceMonth = it.price
            }
            skuList["premium_hearmoon_annually"]?.let {
                priceYear = it.price
            }

        }else{
            shownTitleWeek = stringResource(R.string.purchases_unavailable)
            shownTitleMonth = stringResource(R.string.purchases_unavailable)
            shownTitleYear = stringResource(R.string.purchases_unavailable)
        }
    }

    // Titles and prices are passed by position in week, month, year order, matching
    // SubscriptionsContent's parameters.
    SubscriptionsContent(
        shownTitleWeek,
        shownTitleMonth,
        shownTitleYear,
        priceWeek,
        priceMonth,
        priceYear,
        buyWeek = {
            if (act != null) {
                // purchase receives the activity found above and the same weekly id used for the
                // price lookup.
                billingViewModel.purchase(act, "premium_hearmoon_weekly")
            }
        },
        buyMonth = {
            if (act != null) {
                billingViewModel.purchase(act, "premium_hearmoon_monthly")
            }
        },
        buyYear = {
            if (act != null) {
                billingViewModel.purchase(act, "premium_hearmoon_annually")
            }
        }
    )

}
