/*
 * Lays out a scrollable sound settings screen in Jetpack Compose from stateless sections that each
 * take a current value and a change callback. The screen function only passes its parameters down
 * to the sections, so nothing here holds state. A new value appears only after the caller
 * recomposes with it. The denoiser, balance and frequencies sections draw a header row, a spacer
 * and a Knob. The other sections hand their values to SettingsItem, SettingsItemPremium or
 * SettingsItemWithCheckBoxes.
 */
package app.settings.listeners

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.theme.AppColors
import com.media.hearmoon.R

/**
 * Shows a header row with no switch, fixed checked = true and a no-op toggle, then a knob over
 * -1..1 that is always active. Each knob move is widened from Float to Double before it reaches
 * the caller.
 */
@Composable
fun BalanceContent(
    modifier: Modifier = Modifier,
    balanceValue: Float,
    onChangeBalanceValue: (Double) -> Unit
) {
    SettingsItem(
        iconRes = R.drawable.svg_settings_balance_icon,
        title = stringResource(id = R.string.settings_balance).uppercase(),
        checked = true,
        onCheckedChange = {},
        showSwitch = false
    )

    // The label shows two decimals, so 0.5f becomes "0.50" and -1f becomes "-1.00". This format
    // call uses the default locale, so the decimal separator can differ between devices.
    val knobKey = "%.2f".format(balanceValue)

    // The caller's modifier is applied only to this spacer, not to the header row or the knob.
    Spacer(modifier = modifier.height(dimensionResource(id = R.dimen.padding_normal)))

    Box {
        Knob(
            active = true,
            valueText = knobKey,
            value = balanceValue,
            onValueChange = {
                onChangeBalanceValue.invoke(it.toDouble())
            },
            valueRange = -1f..1f,
        )
    }
}

/**
 * Both arrays are written in the same order: 4 sits beside the auto label and 1, 2, 3 sit beside
 * low, middle and high. Keep the two arrays in step when you edit either one.
 */
@Composable
fun CompressionTypeContent(compressionType: Int, onChangeCompressionType: (Int) -> Unit) {
    SettingsItemWithCheckBoxes(
        R.drawable.svg_settings_compression_icon,
        stringResource(id = R.string.settings_compression),
        compressionType,
        { onChangeCompressionType.invoke(it) },
        arrayOf(4, 1, 2, 3),
        arrayOf(
            R.string.settings_auto,
            R.string.settings_low,
            R.string.settings_middle,
            R.string.settings_high
        )
    )
}

/**
 * The header switch turns the denoiser on or off, and the same flag sets whether the knob is
 * active. The level is a whole number that the knob handles as a fraction.
 */
@Composable
fun DenoiserContent(
    modifier: Modifier = Modifier,
    denoiserValue: Int,
    changeDenoiserValue: (Int) -> Unit,
    denoiserState: Boolean,
    onChangedDenoiserState: (Boolean) -> Unit
) {
    SettingsItem(
        iconRes = R.drawable.svg_settings_noise_icon,
        title = stringResource(id = R.string.settings_noise).uppercase(),
        checked = denoiserState,
        onCheckedChange = onChangedDenoiserState,
        showSwitch = true
    )

    // The label shows the integer level, such as "3", not the knob's fractional position.
    val knobKey = denoiserValue.toString()

    Spacer(modifier = modifier.height(dimensionResource(id = R.dimen.padding_normal)))

    Box {
        // Level n is drawn at n / 4, so level 1 sits at 0.25 and level 4 at 1.0. The branches are
        // checked in order, so a boundary value belongs to the lower range: 0.25 maps to 1, 0.5 to
        // 2 and 0.75 to 3. Each drawn position therefore maps back to the same level. A position
        // below 0 or above 1 throws.
        Knob(
            active = denoiserState, valueText = knobKey, value = denoiserValue / 4f, onValueChange = { newValue: Float ->
                // Maps the knob position (0..1) to a denoiser level from 1 to 4
                val value = when (newValue) {
                    in 0f..0.25f -> 1
                    in 0.25f..0.5f -> 2
                    in 0.5f..0.75f -> 3
                    in 0.75f..1.0f -> 4
                    else -> throw java.lang.IllegalArgumentException("Progress out of range: $newValue")
                }
                changeDenoiserValue.invoke(value)
            },
            valueRange = 0f..1f
        )
    }
}

/**
 * A premium gradient row with an empty description and no click action. Its toggle goes straight
 * to the caller.
 */
@Composable
fun DynamicThresholdsContent(dynamicThresholdsState: Boolean, onChangeDynamicThresholdsState: (Boolean) -> Unit) {
    SettingsItemPremium(
        R.drawable.svg_settings_steps_sound_icon,
        stringResource(R.string.settings_steps_sounds),
        Brush.linearGradient(listOf(AppColors.premiumGradientStart, AppColors.premiumGradientEnd)),
        "",
        dynamicThresholdsState,
        onChangeDynamicThresholdsState,
        false,
        {}
    )
}

/**
 * Uses the same 4, 1, 2, 3 value order as the compression section, paired with the four formula
 * labels in the order they are written.
 */
@Composable
fun FormulaTypeContent(formulaType: Int, onChangeFormulaType: (Int) -> Unit) {
    SettingsItemWithCheckBoxes(
        R.drawable.svg_settings_amplification_icon,
        stringResource(id = R.string.settings_amplification),
        formulaType,
        { onChangeFormulaType.invoke(it) },
        arrayOf(4, 1, 2, 3),
        arrayOf(
            R.string.settings_hearmoon,
            R.string.settings_nal,
            R.string.settings_berger,
            R.string.settings_pogo
        )
    )
}

/**
 * Takes every value and callback from the caller and fixes the order of the sections, with a
 * SettingsSpacer between each pair. Adding a section means adding its state and callback
 * parameters here.
 */
@Composable
fun SettingsSoundsContent(
    modifier: Modifier = Modifier,
    denoiserValue: Int,
    changeDenoiserValue: (Int) -> Unit,
    denoiserState: Boolean,
    onChangeDenoiserState: (Boolean) -> Unit,
    balanceValue: Float,
    frequenciesValue: Float,
    onChangeFrequenciesValue: (Double) -> Unit,
    onChangeBalanceValue: (Double) -> Unit,
    ownVoiceState: Boolean,
    onChangeOwnVoiceState: (Boolean) -> Unit,
    formulaType: Int,
    onChangeFormulaType: (Int) -> Unit,
    compressionType: Int,
    onChangeCompressionType: (Int) -> Unit,
    fqShiftState: Boolean,
    onChangeFQShiftState: (Boolean) -> Unit,
    dynamicThresholdsState: Boolean,
    onChangeDynamicThresholdsState: (Boolean) -> Unit,
    lorranorState: Boolean,
    onChangeLorranorState: (Boolean) -> Unit,
    onLorranorClick: () -> Unit
) {
    // Modifiers apply in the order written, so the padding sits inside the scrolled content and
    // scrolls with it.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fillMaxSize()
            .padding(dimensionResource(id = R.dimen.padding_screen_offset_small)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The sections get no modifier, so their spacers use the default Modifier.
        DenoiserContent(
            denoiserValue = denoiserValue, changeDenoiserValue = changeDenoiserValue,
            denoiserState = denoiserState, onChangedDenoiserState = onChangeDenoiserState
        )
        SettingsSpacer()
        BalanceContent(balanceValue = balanceValue, onChangeBalanceValue = onChangeBalanceValue)
        SettingsSpacer()
        // The lambda only forwards the value, so it acts the same as passing the callback
        // directly.
        FrequenciesContent(
            frequenciesValue = frequenciesValue,
            onChangeFrequenciesValue = { onChangeFrequenciesValue.invoke(it) }
        )
        SettingsSpacer()
        OwnVoiceContent(ownVoiceState = ownVoiceState, onChangeOwnVoiceState = onChangeOwnVoiceState)
        SettingsSpacer()
        FQShiftContent(fqShiftState = fqShiftState, onChangeFQShiftState = onChangeFQShiftState)
        SettingsSpacer()
        DynamicThresholdsContent(
            dynamicThresholdsState = dynamicThresholdsState,
            onChangeDynamicThresholdsState = onChangeDynamicThresholdsState
        )
        SettingsSpacer()
        LorranorContent(
            lorranorState = lorranorState,
            onChangeLorranorState = onChangeLorranorState,
            onLorranorClick = onLorranorClick
        )
        SettingsSpacer()
        CompressionTypeContent(compressionType = compressionType, onChangeCompressionType = onChangeCompressionType)
        SettingsSpacer()
        FormulaTypeContent(formulaType = formulaType, onChangeFormulaType = onChangeFormulaType)
    }
}

/**
 * Of the three premium rows here, this is the only one given a description string.
 */
@Composable
fun FQShiftContent(fqShiftState: Boolean, onChangeFQShiftState: (Boolean) -> Unit) {
    SettingsItemPremium(
        R.drawable.svg_settings_fq_shift_icon,
        stringResource(R.string.settings_fq_shift),
        Brush.linearGradient(listOf(AppColors.premiumGradientStart, AppColors.premiumGradientEnd)),
        stringResource(R.string.settings_fq_shift_description),
        fqShiftState,
        onChangeFQShiftState,
        false,
        {}
    )
}

@Composable
fun LorranorContent(lorranorState: Boolean, onChangeLorranorState: (Boolean) -> Unit, onLorranorClick: () -> Unit) {
    // Only the lorranor row passes true and a click callback. The other premium rows pass false
    // and an empty one.
    SettingsItemPremium(
        R.drawable.svg_settings_lorranor_icon,
        stringResource(R.string.settings_lorranor),
        Brush.linearGradient(listOf(AppColors.premiumGradientStart, AppColors.premiumGradientEnd)),
        "",
        lorranorState,
        onChangeLorranorState,
        true,
        onLorranorClick
    )
}

/**
 * A plain row with a switch and no knob, so only the on/off state changes.
 */
@Composable
fun OwnVoiceContent(ownVoiceState: Boolean, onChangeOwnVoiceState: (Boolean) -> Unit) {
    SettingsItem(
        iconRes = R.drawable.svg_settings_ov_icon,
        title = stringResource(id = R.string.settings_ov).uppercase(),
        checked = ownVoiceState,
        onCheckedChange = onChangeOwnVoiceState,
        showSwitch = true
    )
}


/**
 * Built like the balance section with the same -1..1 knob that is always active. The only
 * difference is that its header row passes checked = false.
 */
@Composable
fun FrequenciesContent(
    modifier: Modifier = Modifier,
    frequenciesValue: Float,
    onChangeFrequenciesValue: (Double) -> Unit
) {
    SettingsItem(
        iconRes = R.drawable.svg_settings_freq_icon,
        title = stringResource(id = R.string.settings_frequencies).uppercase(),
        checked = false,
        onCheckedChange = {},
        showSwitch = false
    )

    // Formatted the same way as the balance label, so 0.25f reads "0.25".
    val knobKey = "%.2f".format(frequenciesValue)

    Spacer(modifier = modifier.height(dimensionResource(id = R.dimen.padding_normal)))

    Box {
        Knob(
            active = true,
            valueText = knobKey,
            value = frequenciesValue,
            onValueChange = {
                onChangeFrequenciesValue.invoke(it.toDouble())
            },
            valueRange = -1f..1f,
        )
    }
}
