/*
 * Renders one onboarding page: a title chosen by page index, then a ConstraintLayout that layers a
 * frame image, a coloured card inset inside it, the page picture clipped to the card, and the page
 * icon pinned to the end edge. The three lists below are read with the same page index, so they
 * must stay equal in length and matching order. The caller's modifier sizes the outer column.
 */
package onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.media.hearmoon.R
import theme.OnboardingCardBackground

/**
 * Title string for each page; entry i goes with imageIds[i] and iconIds[i].
 */
val titleIds = listOf(
    R.string.onboarding_title_1,
    R.string.onboarding_title_2,
    R.string.onboarding_title_3
)

/**
 * Picture for each page, drawn stretched across the card.
 */
val imageIds = listOf(
    R.drawable.who_are_you_original,
    R.drawable.add_your_classes_original,
    R.drawable.your_checker_original
)

/**
 * Icon for each page, drawn beside the frame.
 */
val iconIds = listOf(
    R.drawable.student,
    R.drawable.uni_platform,
    R.drawable.checker
)

/**
 * page indexes all three lists, so it must be 0 to 2; any other value throws
 * IndexOutOfBoundsException during composition.
 */
@Composable
fun OnboardingPage(
    modifier: Modifier,
    page: Int
) {
    Column(
        modifier = modifier
    ) {
        // The big horizontal padding keeps long titles off the screen edges while the box stays
        // centred.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .padding(
                    start = dimensionResource(R.dimen.padding_big),
                    end = dimensionResource(R.dimen.padding_big)
                )
                .wrapContentSize()
                .align(Alignment.CenterHorizontally)
        ) {
            OnboardingTitle(stringResource(titleIds[page]))
        }

        Spacer(
            modifier = Modifier.height(dimensionResource(R.dimen.padding_normal))
        )

        // weight(1f) gives this layout whatever height the title and spacer leave, so the frame
        // and icon fit into the remaining space.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
        ) {
            val (imageRef, cardRef, pictureRef, iconRef) = createRefs()

            // Linking all four edges to the parent centres the frame; ContentScale.Inside only
            // shrinks it, never enlarges it.
            Image(
                painter = painterResource(R.drawable.onboarding_frame),
                contentDescription = "",
                modifier = Modifier.constrainAs(imageRef) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
                contentScale = ContentScale.Inside
            )

            // Coloured rounded box inset 12dp inside the background image
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .background(OnboardingCardBackground)
                    .constrainAs(cardRef) {
                        start.linkTo(imageRef.start, 12.dp)
                        end.linkTo(imageRef.end, 12.dp)
                        top.linkTo(imageRef.top, 12.dp)
                        bottom.linkTo(imageRef.bottom, 12.dp)
                        // Without fillToConstraints the empty box would wrap to zero size and the
                        // card would not show.
                        height = Dimension.fillToConstraints
                        width = Dimension.fillToConstraints
                    }
            )

            // Same bounds and corner radius as the card, so the picture is cut to the card's
            // rounded shape.
            Box(
                contentAlignment = Alignment.BottomCenter,
                modifier = Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .constrainAs(pictureRef) {
                        start.linkTo(cardRef.start)
                        end.linkTo(cardRef.end)
                        top.linkTo(cardRef.top)
                        bottom.linkTo(cardRef.bottom)
                        height = Dimension.fillToConstraints
                        width = Dimension.fillToConstraints
                    }
            ) {
                // FillBounds stretches the picture to the card's exact size, ignoring its aspect
                // ratio.
                Image(
                    painter = painterResource(imageIds[page]),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            }

            // Barriers set 44dp off the frame's top and bottom edges, with opposite-sign margins,
            // bound the icon's vertical band.
            val topBarrier = createTopBarrier(imageRef, margin = (-44).dp)
            val bottomBarrier = createBottomBarrier(imageRef, margin = 44.dp)

            // Height fills the band between the barriers; width stays the drawable's own, and only
            // the end edge is pinned.
            Image(
                painter = painterResource(iconIds[page]),
                contentDescription = "",
                modifier = Modifier.constrainAs(iconRef) {
                    end.linkTo(parent.end)
                    top.linkTo(topBarrier)
                    bottom.linkTo(bottomBarrier)
                    height = Dimension.fillToConstraints
                }
            )
        }
    }
}
