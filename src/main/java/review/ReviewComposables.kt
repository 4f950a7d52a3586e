/*
 * Draws the pieces of a review screen: a layered gradient background with a flower image, a
 * five-star row that reports each tap, and an underlined "next time" link. The star row keeps its
 * own selected count in remembered state and calls the callback on every tap, so tapping the same
 * star twice calls it twice.
 */
package review

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.media.hearmoon.R
import java.util.Locale

@Composable
fun ReviewBackground() {
    // Children of a Box stack in order, so the full-screen vertical gradient drawn second covers
    // the top banner; its first colour at 30% alpha lets the banner show through near the top.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .background(
                    brush = Brush.horizontalGradient(
                        listOf(Color(0xFF009CCF), Color(0xFF0085B6)),
                    )
                )
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_main_activity_flower),
                contentDescription = "",
                contentScale = ContentScale.Inside
            )
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color(0xFF185870).copy(alpha = 0.3f),
                            Color(0xFF103D5D),
                            Color(0xFF0C3A5A)
                        )
                    )
                )
        )
    }
}

@Composable
fun ReviewStars(
    onRatingSelected: (Int) -> Unit
) {
    // Starts at 0, so all five stars are empty until the first tap; remember keeps the value
    // across recompositions but not after the composable leaves the composition.
    val rating = remember { mutableStateOf(0) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        for (i in 1..5) {
            // Star i is filled when i is at most the current rating; after a tap on the third
            // star, stars 1 to 3 are filled and stars 4 and 5 stay empty.
            Image(
                painter = painterResource(id = if (i <= rating.value) R.drawable.review_star_fill else R.drawable.review_star_empty),
                contentDescription = "",
                modifier = Modifier
                    .clickable {
                        // Setting the state first makes the row recompose with the new fill, and
                        // the callback receives the same value as i.
                        rating.value = i
                        onRatingSelected(rating.value)
                    }
            )
        }
    }
}

@Composable
fun BtnNextTime(onClickNextTime: () -> Unit) {
    Column(
        modifier = Modifier.clickable(onClick = onClickNextTime),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.next_time).uppercase(Locale.ROOT),
            color = Color(1f, 1f, 1f, 0.4f),
            fontWeight = FontWeight.Bold
        )
        // A transparent 8dp gap separates the label from the underline below it.
        Spacer(
            modifier = Modifier
                .height(8.dp)
                .width(50.dp)
        )
        // This 2dp bar, in the same 40% white as the text, forms the underline.
        Spacer(
            modifier = Modifier
                .height(2.dp)
                .width(50.dp)
                .background(
                    color = Color(1f, 1f, 1f, 0.4f)
                )
        )
    }
}
