/*
 * Builds a Compose screen that offers a yearly and a weekly purchase button, a panel listing five
 * features and terms and privacy links, with an optional loading overlay on top. PremiumContent
 * holds no state of its own: every text and flag arrives as a parameter and every tap is passed to
 * a callback. It draws each purchase button with PremiumButton and each feature row with
 * PremiumItem, which reads the two top-level lists by a shared index. The showWeekly flag switches
 * between two layouts: the frame image, the yearly button, the close control and an extra "limited
 * version" link all depend on it.
 */
package app.premium

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import app.hearingaid.toolbar.ImageToolbar
import app.theme.AppColors
import app.settings.listeners.SettingsTitle
import com.media.hearmoon.R
import onboarding.OnboardingSkip
import onboarding.OnboardingTitle
import java.util.Locale

/**
 * Список названий функционала
 */
val premiumTitleResIds = listOf(
    R.string.premium_boost,
    R.string.premium_customize_sound,
    R.string.premium_reduce_noise,
    R.string.premium_fine_tuning,
    R.string.premium_sound_fq
)

/**
 * Список иконок функционала
 */
val premiumIconResIds = listOf(
    R.drawable.icon_premium_1,
    R.drawable.icon_premium_2,
    R.drawable.icon_premium_3,
    R.drawable.icon_premium_4,
    R.drawable.icon_premium_5
)

/**
 * Кнока премиума
 */
@Composable
fun PremiumButton(
    title: String, description: String,
    onButtonClick: () -> Unit,
    isPremium: Boolean = false
) {
    // Modifier order matters here: clickable comes first, so the touch area includes the 40dp side
    // margins, while the border and background are drawn only inside them. The isPremium flag here
    // picks only the style. True gives a dark translucent fill with accent text, and false gives
    // an accent fill with OnAccent text.
    Row(
        modifier = Modifier
            .clickable { onButtonClick() }
            .padding(start = 40.dp, end = 40.dp)
            .fillMaxWidth()
            .border(1.dp, AppColors.Accent, RoundedCornerShape(48.dp))
            .background(
                if (isPremium) Color(0xFF0B1520).copy(alpha = 0.4f) else
                    AppColors.Accent, RoundedCornerShape(48.dp)
            )
            .padding(dimensionResource(R.dimen.padding_big)),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    )
    {
        // Weight 1f gives the text column the width left over after the arrow Box, so the title is
        // centred in that leftover space, not across the whole button.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Uppercasing with Locale.ROOT keeps the result the same whatever the device language
            // is, for example for Turkish dotted and dotless i.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(R.dimen.padding_small)),
                text = title.uppercase(Locale.ROOT),
                style = TextStyle(
                    color = if (isPremium) AppColors.Accent else AppColors.OnAccent,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
                )
            )

            // A description that is empty or only whitespace drops the second line, and the button
            // shrinks to the title alone.
            if (description.isNotBlank()) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = dimensionResource(R.dimen.padding_small)),
                    text = description.uppercase(Locale.ROOT),
                    style = TextStyle(
                        color = if (isPremium) AppColors.Accent else AppColors.OnAccent,
                        fontSize = 12.sp, textAlign = TextAlign.Center
                    )
                )
            }
        }
        // The arrow follows the same isPremium switch as the fill and text colours, so a button's
        // style stays consistent.
        Box(
            modifier = Modifier.wrapContentSize(),
            contentAlignment = Alignment.CenterEnd
        ) {
            Image(
                painter = painterResource(id = if (isPremium) R.drawable.svg_arrow_premium else R.drawable.svg_arrow_onboarding),
                contentDescription = "",
            )
        }
    }
}

/**
 * Контент премиума
 */
@Composable
fun PremiumContent(
    isPremium: Boolean,
    btnYearTitle: String, btnYearDescription: String, btnWeekTitle: String,
    btnWeekDescription: String, onCLoseClick: () -> Unit, onPremiumWeekClick: () -> Unit,
    onPremiumYearClick: () -> Unit,
    onTermsClick: () -> Unit, onPrivacyClick: () -> Unit,
    showWeekly: Boolean,
    isLoading: Boolean = false,
) {
    // Example: showWeekly = true with isPremium = false gives false, so the top control can be
    // neither clicked nor highlighted. In that case the "limited version" link below is the only
    // way to reach onCLoseClick. With showWeekly = false the value is always true.
    val closeVisible = !showWeekly || isPremium
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top
    )
    {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = dimensionResource(R.dimen.padding_big),
                    end = dimensionResource(R.dimen.padding_big_double)
                ),
            contentAlignment = Alignment.CenterEnd
        ) {
            // Both clickable and highlighted are tied to closeVisible, so the control is either
            // fully active or fully inactive.
            OnboardingSkip(
                textId = R.string.btn_continue,
                onButtonClick = onCLoseClick, clickable = closeVisible, highlighted = closeVisible
            )
        }
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))
        // The Box wraps its content, and align centres it within the parent Column. The horizontal
        // padding keeps a long title away from the screen edges.
        Box(
            modifier = Modifier
                .padding(horizontal = dimensionResource(R.dimen.padding_big))
                .wrapContentSize()
                .align(alignment = Alignment.CenterHorizontally),
            contentAlignment = Alignment.Center
        ) {
            OnboardingTitle(text = stringResource(R.string.premium_title))
        }

        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))

        // Фон, панель с преимуществами и кнопка годовой подписки
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
        ) {
            // Weight 1f on this ConstraintLayout lets it take all the height left after the
            // header, the weekly button and the link row. The yearButton reference is used only
            // when showWeekly is false.
            val (imageBg, panelBg, panelContent, frameImage, yearButton) = createRefs()

            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))

            // The background image keeps its intrinsic size at the top centre. ContentScale.Inside
            // may shrink it to fit but never enlarges it.
            Image(
                modifier = Modifier
                    .constrainAs(imageBg) {
                        width = Dimension.wrapContent
                        height = Dimension.wrapContent
                        top.linkTo(parent.top)
                        centerHorizontallyTo(parent)
                    },
                painter = painterResource(id = R.drawable.premium_bg),
                contentDescription = "",
                contentScale = ContentScale.Inside
            )

            // clip comes before background, so the panel fill gets rounded corners. The panel
            // spans from the bottom of the background image to the parent's bottom and across the
            // full width.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .background(AppColors.PanelBackground)
                    .constrainAs(panelBg) {
                        top.linkTo(imageBg.bottom)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                    }
            )

            // The top of the list is linked to the frame's bottom, not the image's, so the rows
            // start below the frame. The stretch of panel between the image and the frame stays
            // empty. The other three edges follow panelBg.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .constrainAs(panelContent) {
                        top.linkTo(frameImage.bottom)
                        bottom.linkTo(panelBg.bottom)
                        start.linkTo(panelBg.start)
                        end.linkTo(panelBg.end)
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                    }
            ) {
                ImageToolbar(R.drawable.svg_toolbar_premium) {}
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))
                // fillMaxHeight is applied before verticalScroll, so the scroll container takes
                // the full panel height. When the rows fit, SpaceEvenly spreads them out; when
                // they do not, the column scrolls.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The loop runs over the title indices and reads icons at the same index. If
                    // the icon list were shorter than the title list, this would throw
                    // IndexOutOfBoundsException. Both lists currently hold five entries.
                    for (i in premiumTitleResIds.indices) {
                        PremiumItem(
                            title = stringResource(id = premiumTitleResIds[i]),
                            iconRes = premiumIconResIds[i]
                        )
                    }
                }
            }

            // Границы рамки вокруг фонового изображения
            val frameTop = createTopBarrier(imageBg, margin = (-44).dp)
            // The frame is linked to these two barriers, which are offset 44dp from the background
            // image's edges. The panel content then starts at the frame's bottom, so changing
            // these margins also moves where the feature list begins.
            val frameBottom = createBottomBarrier(imageBg, margin = 44.dp)

            // The frame drawable depends on showWeekly. It keeps its intrinsic size and is centred
            // horizontally in the parent.
            Image(
                painter = painterResource(id = if (showWeekly) R.drawable.premium_frame_weekly else R.drawable.premium_frame_yearly),
                contentDescription = "",
                modifier = Modifier
                    .constrainAs(frameImage) {
                        top.linkTo(frameTop)
                        bottom.linkTo(frameBottom)
                        centerHorizontallyTo(parent)
                    }
            )

            // The yearly button exists only in the non-weekly layout. It is pinned to the bottom
            // of the ConstraintLayout and declared after the panel, so it draws over the panel.
            // Its 44dp margins add to the 40dp padding inside PremiumButton, giving an 84dp inset
            // from each side.
            if (!showWeekly) {
                Box(modifier = Modifier.constrainAs(yearButton) {
                    width = Dimension.fillToConstraints
                    end.linkTo(parent.end, margin = 44.dp)
                    start.linkTo(parent.start, margin = 44.dp)
                    bottom.linkTo(parent.bottom)
                }) {
                    // isPremium = true gives the yearly offer the dark translucent style, which
                    // sets it apart from the accent-filled weekly button below.
                    PremiumButton(
                        title = btnYearTitle,
                        description = btnYearDescription,
                        onButtonClick = onPremiumYearClick,
                        isPremium = true
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))

        // The weekly button is shown in both layouts, outside the ConstraintLayout, and uses the
        // accent style. Its only side inset is PremiumButton's own 40dp.
        PremiumButton(
            title = btnWeekTitle,
            description = btnWeekDescription,
            onButtonClick = onPremiumWeekClick,
            isPremium = false
        )

        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_screen_onboarding)))

        // Every link sits in a Box with weight 1f, so the weights take all the width and
        // SpaceAround has nothing left to spread. The row splits into two equal columns, or three
        // when showWeekly is true.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(R.dimen.padding_screen_onboarding),
                    end = dimensionResource(R.dimen.padding_screen_onboarding),
                    bottom = dimensionResource(R.dimen.padding_screen_onboarding)
                ),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // The clickable area covers only the text, not the whole weighted column.
            Box(
                modifier = Modifier
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The text size is read as a dimension resource and its numeric value is reused as
                // sp. For example, a 12dp resource becomes 12sp.
                Text(
                    modifier = Modifier.clickable { onTermsClick() },
                    text = stringResource(id = R.string.terms_of_use),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = AppColors.TextLight.copy(alpha = 0.6f),
                        fontSize = dimensionResource(R.dimen.text_size_small).value.sp
                    )
                )
            }
            // A 1x1dp tinted spacer acts as a dot-like separator between neighbouring links.
            Spacer(
                Modifier
                    .width(1.dp)
                    .height(1.dp)
                    .background(AppColors.TextLight.copy(alpha = 0.6f))
            )
            // In weekly mode this link is added between the others. It calls the same onCLoseClick
            // as the top control, which gives a way out while that control is disabled.
            if (showWeekly) {
                Box(
                    modifier = Modifier
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        modifier = Modifier.clickable { onCLoseClick() },
                        text = stringResource(id = R.string.limited_version),
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            color = AppColors.TextLight.copy(alpha = 0.6f),
                            fontSize = dimensionResource(R.dimen.text_size_small).value.sp
                        )
                    )
                }
                Spacer(
                    Modifier
                        .width(1.dp)
                        .height(1.dp)
                        .background(AppColors.TextLight.copy(alpha = 0.6f))
                )
            }
            // The privacy link is always the last column, so its position stays the same whether
            // or not the middle link is shown.
            Box(
                modifier = Modifier
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    modifier = Modifier.clickable { onPrivacyClick() },
                    text = stringResource(id = R.string.privacy_policy),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = AppColors.TextLight.copy(alpha = 0.6f),
                        fontSize = dimensionResource(R.dimen.text_size_small).value.sp
                    )
                )
            }
        }
    }

    // Полупрозрачный слой загрузки поверх всего экрана
    if (isLoading) {
        // The overlay is a second top-level element next to the Column, so it covers the screen
        // only if the caller puts PremiumContent in a parent that stacks its children. The
        // clickable with an empty onClick and no indication takes in every tap, with no ripple, so
        // nothing underneath responds while loading.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                )
                .background(Color.Black.copy(alpha = 0.4f)),
            contentAlignment = Alignment.Center
        ) {
            // The spinner is fixed at 50dp with a 4dp stroke in the accent colour and sits centred
            // on the dimmed layer.
            CircularProgressIndicator(
                modifier = Modifier.size(50.dp),
                color = AppColors.Accent,
                strokeWidth = 4.dp
            )
        }
    }
}

/**
 * Лэйаут уелуги
 */
@Composable
fun PremiumItem(title: String, iconRes: Int) {
    // The outer padding leaves a gap between neighbouring rows. The background then fills the area
    // inside it, with a minimum height from item_banner_h, and the inner padding keeps the content
    // off the rounded edges.
    Row(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.padding_small))
            .fillMaxWidth()
            .defaultMinSize(
                minHeight = dimensionResource(R.dimen.item_banner_h)
            )
            .background(
                color = AppColors.ItemBackground,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(dimensionResource(R.dimen.padding_small)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    )
    {
        // The weights 0.2, 0.6 and 0.2 split the width 20/60/20. For example, 300dp of row width
        // gives 60dp for the icon, 180dp for the title and 60dp for the switch.
        Box(
            modifier = Modifier.weight(0.2f),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = null
            )
        }
        // The weight sets this Box's width, and fillMaxWidth then fills that share. The text is
        // aligned to the start and inset by padding_normal.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(0.6f)
                .padding(dimensionResource(R.dimen.padding_normal)),
            contentAlignment = Alignment.CenterStart
        ) {
            SettingsTitle(title, false, R.dimen.text_size_small)
        }
        Box(
            modifier = Modifier
                .weight(0.2f)
                .padding(dimensionResource(R.dimen.padding_normal)),
            contentAlignment = Alignment.Center
        ) {
            // The switch is a static picture with no click handling, so the row does not react to
            // taps.
            Image(
                painter = painterResource(id = R.drawable.premium_switch),
                contentDescription = null
            )
        }
    }
}
