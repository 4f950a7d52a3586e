/*
 * Builds the settings screen as a scrolling column of rows. The share, rate, contact and
 * subscriptions rows each pass a tap on to a caller lambda. The premium-styled Advanced Test row
 * shows the flag the caller passes in and reports toggles back. No state is kept here, so the
 * caller owns the flag and must pass the new value back for the switch to move. Spacers separate
 * the rows, and a faded version label ends the list.
 */
package app.settings.listeners

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.theme.AppColors
import com.media.hearmoon.R

@Composable
fun AdvancedTestContent(
    advancedTest: Boolean,
    onChangeAdvancedTestState: (Boolean) -> Unit,
) {
    // The gradient uses two theme colours, and with no start or end given it runs across the whole
    // item area from top-left to bottom-right.
    val subscriptionPremiumBrush =
        Brush.linearGradient(
            listOf(
                AppColors.premiumGradientStart,
                AppColors.premiumGradientEnd,
            ),
        )
    // Kotlin uppercase() uses invariant rules, so the title's casing does not follow the device
    // locale.
    val name =
        stringResource(R.string.settings_advanced_test)
            .uppercase()
    // advancedTest is the switch state; a toggle is reported through onCheckedChange and is
    // not stored here.
    SettingsItemPremium(
        iconRes = R.drawable.svg_settings_advanced_test,
        title = name,
        backgroundBrush = subscriptionPremiumBrush,
        checked = advancedTest,
        onCheckedChange = onChangeAdvancedTestState,
    )
}

@Composable
fun SettingsSubscriptionsContent(onItemClick: () -> Unit) {
    SettingsItemWithArrow(
        iconRes = R.drawable.svg_settings_subscriptions,
        title = stringResource(R.string.subscriptions),
        onItemClick = onItemClick,
    )
}

@Composable
fun SettingsShareContent(onItemClick: () -> Unit) {
    SettingsItemWithArrow(
        iconRes = R.drawable.svg_settings_share_icon,
        title = stringResource(R.string.settings_share),
        onItemClick = onItemClick,
    )
}

@Composable
fun SettingsRateContent(onItemClick: () -> Unit) {
    SettingsItemWithArrow(
        iconRes = R.drawable.svg_settings_rate_icon,
        title = stringResource(R.string.settings_rate),
        onItemClick = onItemClick,
    )
}

@Composable
fun SettingsContactContent(onItemClick: () -> Unit) {
    SettingsItemWithArrow(
        iconRes = R.drawable.svg_settings_contact_icon,
        title = stringResource(R.string.settings_contact),
        onItemClick = onItemClick,
    )
}

@Composable
fun SettingsAppContent(
    onShareItemContent: () -> Unit,
    onRateItemContent: () -> Unit,
    onContactItemContent: () -> Unit,
    onSubscriptionContent: () -> Unit,
    advancedTest: Boolean,
    onChangeAdvancedTestState: (Boolean) -> Unit,
) {
    // Remembered so the scroll position survives recomposition.
    val scrollState = rememberScrollState()
    // Padding comes before verticalScroll, so the inset frames the scrolling viewport rather than
    // scrolling along with the rows.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(
                    dimensionResource(R.dimen.padding_screen_offset_small),
                ).verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SettingsShareContent(onShareItemContent)
        SettingsSpacer()
        SettingsRateContent(onRateItemContent)
        SettingsSpacer()
        SettingsContactContent(onContactItemContent)
        SettingsSpacer()
        // Wrapped in a fresh lambda instead of passed directly, but a tap still makes exactly one
        // call to onSubscriptionContent.
        SettingsSubscriptionsContent { onSubscriptionContent() }
        SettingsSpacer()
        AdvancedTestContent(advancedTest, onChangeAdvancedTestState)
        // A larger gap than the row spacers, setting the version label apart from the list.
        Spacer(
            modifier = Modifier.height(dimensionResource(R.dimen.padding_big_double)),
        )
        // The version text is the format argument to the version_name string, and 60% alpha white
        // dims it below the rows.
        Text(
            stringResource(
                R.string.version_name,
                "1.0.9",
            ),
            color = Color.White.copy(alpha = 0.6f),
        )
    }
}
