/*
 * Builds a screen that asks the user for a review. A background is drawn first, then a column
 * aligned to the bottom stacks four things in order: a translucent offer card, a review icon with
 * a down arrow, a main review button, and a secondary next-time control. The screen holds no
 * state. Each callback is passed in and is reached only through its own button.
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
import app.ui.common.BigButton
import com.media.hearmoon.R

/**
 * Emits two sibling root nodes, the background and the column, so the caller's parent layout
 * decides whether and how they overlap.
 */
@Composable
internal fun ReviewContent(
    onClickReview: () -> Unit,
    onClickNextTime: () -> Unit
) {

    // It comes before the column, so in a stacking parent such as Box it is drawn underneath the
    // content.
    ReviewBackground()

    // With Arrangement.Bottom, any spare height goes above the card, so the buttons stay pinned to
    // the bottom edge on tall screens.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Bottom,
    ) {

        Box {

            // Modifier order matters here. The first padding insets the panel from the screen
            // edges and leaves 52 dp above it. The background then paints the rounded translucent
            // panel. The second padding, including 68 dp at the top, sits inside the panel and
            // spaces the text from its edges.
            Column(
                modifier = Modifier
                    .padding(start = dimensionResource(R.dimen.padding_screen_offset_big),
                        top = 52.dp,
                        end = dimensionResource(R.dimen.padding_screen_offset_big))
                    .fillMaxWidth()
                    .background(color = Color(0xFF0D0F25).copy(alpha = 0.6f),
                        shape = RoundedCornerShape(size = 36.dp))
                    .padding(start = dimensionResource(R.dimen.padding_big),
                        top = 68.dp,
                        end = dimensionResource(R.dimen.padding_big),
                        bottom = dimensionResource(R.dimen.padding_big)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                // Kotlin's uppercase() with no arguments is locale-invariant, so the text is shown
                // in capitals whatever the case in the resource.
                Text(
                    text = stringResource(R.string.review_offer).uppercase(),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 20.sp,
                        textAlign = TextAlign.Center,
                    ),
                )
                Spacer(Modifier.height(dimensionResource(R.dimen.padding_small)))
                Text(
                    text = stringResource(R.string.unlock_benefits).uppercase(),
                    style = TextStyle(
                        color = Color(0xFF9AD0F0),
                        fontSize = 32.sp,
                        textAlign = TextAlign.Center,
                    ),
                )
                Spacer(Modifier.height(dimensionResource(R.dimen.padding_item_offset)))

                // The background comes before the padding, so the half-transparent black rounded
                // box extends padding_item_offset beyond the text on every side.
                Box(
                    modifier = Modifier
                        .background(
                            color = Color.Black.copy(alpha = 0.5f),
                            shape = RoundedCornerShape(size = 22.dp),
                        )
                        .padding(dimensionResource(R.dimen.padding_item_offset)),
                ) {

                    Text(
                        text = stringResource(R.string.feedback_helps),
                        style = TextStyle(
                            color = Color(0xFFDCF5FF),
                            fontSize = 18.sp,
                            textAlign = TextAlign.Center,
                        ),
                    )
                }
            }
        }

        // The full-width box with TopCenter alignment centres the icon horizontally without
        // stretching it.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {

            Image(
                painter = painterResource(id = R.drawable.icon_review),
                contentDescription = "",
            )
        }

        // align() is available because this Image is a direct child of the outer Column. It
        // overrides the column's default start alignment for this child only.
        Image(
            modifier = Modifier
                .padding(top = dimensionResource(R.dimen.padding_normal),
                    bottom = dimensionResource(R.dimen.padding_item_offset))
                .align(alignment = Alignment.CenterHorizontally),
            painter = painterResource(id = R.drawable.arrows_down),
            contentDescription = "",
        )

        Box(
            modifier = Modifier.padding(start = dimensionResource(R.dimen.padding_screen_offset_big),
                end = dimensionResource(R.dimen.padding_screen_offset_big),
                bottom = 48.dp),
        ) {

            // The lambda forwards to onClickReview at click time, so BigButton never holds the
            // callback reference itself.
            BigButton(
                onClick = { onClickReview() },
                text = stringResource(R.string.leave_a_review),
            )
        }

        // Modifiers apply outside-in, so the bottom padding lies inside the clickable area. Taps
        // there reach the empty handler, and only BtnNextTime itself calls onClickNextTime.
        Box(
            modifier = Modifier
                .wrapContentSize()
                .background(Color.Transparent)
                .clickable(onClick = {})
                .align(Alignment.CenterHorizontally)
                .padding(bottom = dimensionResource(R.dimen.padding_screen_offset_big)),
            contentAlignment = Alignment.Center
        ) {

            // This is the only route to onClickNextTime; taps on the surrounding box do nothing.
            BtnNextTime(
                onClickNextTime = { onClickNextTime() },
            )
        }
    }
}
