/*
 * Draws a review prompt in front of a separate background: a translucent rounded card with two
 * uppercased headings, an icon overlapping the card's top edge, a down-arrow image, a panel
 * holding the star picker and a "next time" button. The content column is pushed to the bottom of
 * the screen. It keeps no state of its own and only forwards the picker's rating and the button's
 * click to the two callbacks it receives.
 */
package review

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.media.hearmoon.R

@Composable
fun ReviewStarsContent(onClickNextTime: () -> Unit, onRatingSelected: (Int) -> Unit) {
    // Emitted before the Column, so in a parent that stacks its children the background is drawn
    // underneath the content.
    ReviewBackground()
    // Arrangement.Bottom packs every child against the bottom edge, so any leftover height appears
    // above the card rather than below the button.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Bottom) {
        Box {
            // Modifier order sets the geometry: the first padding moves the card's fill 52.dp
            // down, the background paints only inside that, and the second padding adds 68.dp
            // more. The first heading therefore starts 120dp below the top of the enclosing Box.
            Column(modifier = Modifier
                .padding(start = dimensionResource(R.dimen.padding_screen_offset_big), top = 52.dp,
                    end = dimensionResource(R.dimen.padding_screen_offset_big))
                .fillMaxWidth()
                .background(
                    Color(0xff0D0F25).copy(alpha = 0.6f),
                    RoundedCornerShape(36.dp)
                )
                .padding(start = dimensionResource(R.dimen.padding_big), top = 68.dp,
                    end = dimensionResource(R.dimen.padding_big),
                    bottom = dimensionResource(R.dimen.padding_big_double)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {

                Text(
                    text = stringResource(R.string.review_offer_stars).uppercase(),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 20.sp,
                        textAlign = TextAlign.Center
                    ),
                )

                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_small)))

                Text(
                    text = stringResource(R.string.unlock_benefits).uppercase(),
                    style = TextStyle(
                        color = Color(0xff9AD0F0),
                        fontSize = 32.sp,
                        textAlign = TextAlign.Center
                    ),
                )
            }

            // Icon overlapping the top edge of the card
            Box(modifier = Modifier
                .fillMaxWidth(),
                contentAlignment = Alignment.TopCenter) {
                // The outer Box overlays its children, so this icon starts at the Box's top while
                // the card's fill starts 52.dp lower. Any part of the icon below 52dp lies over
                // the card.
                Image(
                    painter = painterResource(id = R.drawable.icon_review),
                    contentDescription = ""
                )
            }
        }

        // align(CenterHorizontally) overrides the outer Column's default start alignment for this
        // image only.
        Image(modifier = Modifier
            .padding(top = dimensionResource(R.dimen.padding_normal),
                bottom = dimensionResource(R.dimen.padding_item_offset))
            .align(Alignment.CenterHorizontally),
            painter = painterResource(id = R.drawable.arrows_down),
            contentDescription = "")

        // The 120.dp bottom padding comes before the background, so it stays unpainted and forms
        // the gap above the button.
        Box(modifier = Modifier
            .padding(start = dimensionResource(R.dimen.padding_normal),
                end = dimensionResource(R.dimen.padding_normal), bottom = 120.dp)
            .fillMaxWidth()
            .background(
                Color(0xff27597C),
                RoundedCornerShape(12.dp)
            )) {
            // The picker's Int rating is passed through unchanged.
            ReviewStars { onRatingSelected(it) }
        }

        // The padding comes after clickable, so the bottom gap counts as part of this wrapper's
        // clickable region.
        Box(modifier = Modifier
            .wrapContentSize()
            .background(Color.Transparent)
            .clickable(onClick = { })
            .align(Alignment.CenterHorizontally)
            .padding(bottom = dimensionResource(R.dimen.padding_screen_offset_big)),
            contentAlignment = Alignment.Center) {
            // A tap on the button is forwarded to onClickNextTime.
            BtnNextTime { onClickNextTime() }
        }
    }
}
