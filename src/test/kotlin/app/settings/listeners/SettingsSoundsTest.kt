package app.settings.listeners

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import audio2.AudioEffectsManager
import com.algorithm.hearmoon.db.HearmoonDataBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import presentation.viewmodel.AudioEffectsViewModel

/**
 * The Sound and App tabs with the listeners SettingsScreen gives them, over the AudioEffectsManager
 * that AppComponent builds (its preferences "hearmoon_preferences"). The purchase-gated rows
 * (denoiser switch, frequency compensation, dynamic thresholds, tinnitus mask) and SettingsScreen
 * itself wait on App, Screen and the engine wrapper; here they get no handler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsSoundsTest {
    @get:Rule
    val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)

    private fun manager(): AudioEffectsManager {
        val db = Room.inMemoryDatabaseBuilder(context, HearmoonDataBase::class.java).build()
        return AudioEffectsManager(context, CoroutineScope(SupervisorJob() + Dispatchers.IO), db.dao(), prefs)
    }

    /** The Sound tab as SettingsScreen fills it. */
    @Composable
    private fun SoundTab(viewModel: AudioEffectsViewModel) {
        val presetIndex by viewModel.presetIndexFlow.collectAsState()
        val balance by viewModel.bassBoostLevel.collectAsState()
        val tone by viewModel.virtualizerLevel.collectAsState()
        val ownVoice by viewModel.volumeBoostLevel.collectAsState()
        val formula by viewModel.reverbLevelFlow.collectAsState()
        val compression by viewModel.echoLevelFlow.collectAsState()
        SettingsSoundsContent(
            denoiserValue = presetIndex,
            changeDenoiserValue = viewModel::setPresetIndex,
            denoiserState = presetIndex != 0,
            onChangeDenoiserState = {},
            balanceValue = balance.toFloat(),
            frequenciesValue = tone.toFloat(),
            onChangeFrequenciesValue = ToneSliderListener(viewModel),
            onChangeBalanceValue = BalanceSliderListener(viewModel),
            ownVoiceState = ownVoice,
            onChangeOwnVoiceState = OwnVoiceListener(viewModel),
            formulaType = formula,
            onChangeFormulaType = EffectIndexListener(viewModel),
            compressionType = compression,
            onChangeCompressionType = CompressionValueListener(viewModel),
            fqShiftState = false,
            onChangeFQShiftState = {},
            dynamicThresholdsState = false,
            onChangeDynamicThresholdsState = {},
            lorranorState = false,
            onChangeLorranorState = {},
            onLorranorClick = {}
        )
    }

    private fun showSoundTab(): AudioEffectsManager {
        val manager = manager()
        val viewModel = AudioEffectsViewModel(manager)
        compose.setContent { SoundTab(viewModel) }
        return manager
    }

    // Drags a knob by the value text drawn on its thumb; dragging left raises the value.
    private fun SemanticsNodeInteraction.drag(dx: Float) {
        performScrollTo()
        performTouchInput { swipe(center, center.copy(x = center.x + dx), 300) }
    }

    // The rows' switches in order: denoiser, own voice, then the premium rows.
    private fun ownVoiceSwitch() = compose.onAllNodes(isToggleable())[1]

    @Test
    fun denoiserLevelIsStoredAndReachesTheManager() {
        prefs.edit().putBoolean("SP Denoiser Flag", true).putInt("SP Denoiser Value", 2).commit()
        val manager = showSoundTab()
        compose.onNodeWithText("2").drag(-40f)
        compose.waitForIdle()
        val level = manager.denoiserValueFlow.value
        assertTrue("level $level", level in 3..4)
        assertEquals(level, prefs.getInt("SP Denoiser Value", -1))
    }

    @Test
    fun balanceIsStoredAndReachesTheManager() {
        val manager = showSoundTab()
        compose.onAllNodesWithText("0.00")[0].drag(-60f)
        compose.waitForIdle()
        val balance = manager.balanceFlow.value
        assertTrue("balance $balance", balance > 0.0)
        assertEquals(balance.toFloat(), prefs.getFloat("SP Balance", 0f))
    }

    @Test
    fun toneSetsBassAgainstTrebleAndIsStored() {
        val manager = showSoundTab()
        compose.onAllNodesWithText("0.00")[1].drag(60f)
        compose.waitForIdle()
        val tone = manager.freqFlow.value
        assertTrue("tone $tone", tone < 0.0)
        assertEquals(-tone, manager.bassFlow.value, 0.0)
        assertEquals(tone, manager.trebFlow.value, 0.0)
        assertEquals(tone.toFloat(), prefs.getFloat("SP Freq", 0f))
        assertEquals(-tone.toFloat(), prefs.getFloat("SP Bass", 0f))
        assertEquals(tone.toFloat(), prefs.getFloat("SP Treb", 0f))
    }

    @Test
    fun ownVoiceIsStoredAndReachesTheManager() {
        val manager = showSoundTab()
        ownVoiceSwitch().performScrollTo().performClick()
        compose.waitForIdle()
        assertTrue(manager.ownVoiceFlow.value)
        assertTrue(prefs.getBoolean("SP Own Voice Flag", false))
    }

    @Test
    fun compressionChoiceIsStoredAsItsId() {
        val manager = showSoundTab()
        compose.onNodeWithText("LOW").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(1, manager.compressionFlow.value)
        assertEquals(1, manager.compressionValue)
        assertEquals(1, prefs.getInt("SP Compression Value", -1))
    }

    @Test
    fun amplificationFormulaIsStoredAsItsId() {
        val manager = showSoundTab()
        compose.onNodeWithText("NAL").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(1, manager.formulaValueFlow.value)
        assertEquals(1, prefs.getInt("SP Formula Value", -1))
    }

    @Test
    fun advancedTestSwitchIsStoredAndReachesTheManager() {
        val manager = manager()
        val viewModel = AudioEffectsViewModel(manager)
        compose.setContent {
            val advancedTest by viewModel.equalizerEnabledFlow.collectAsState()
            SettingsAppContent(
                onShareItemContent = {},
                onRateItemContent = {},
                onContactItemContent = {},
                onSubscriptionContent = {},
                advancedTest = advancedTest,
                onChangeAdvancedTestState = AdvancedTestSwitchAction(viewModel)
            )
        }
        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()
        assertTrue(manager.advancedTestFlow.value)
        assertTrue(prefs.getBoolean("sp_advanced_test", false))
    }

    // The level knob works only while the denoiser is on (the level flow shows 0 when it is off).
    @Test
    fun denoiserKnobIsLockedWhileTheDenoiserIsOff() {
        prefs.edit().putBoolean("SP Denoiser Flag", false).putInt("SP Denoiser Value", 2).commit()
        val manager = showSoundTab()
        compose.onNodeWithText("0").drag(-40f)
        compose.waitForIdle()
        assertEquals(0, manager.denoiserValueFlow.value)
        assertEquals(2, prefs.getInt("SP Denoiser Value", -1))
    }

    // Stored settings are what a new start reads.
    @Test
    fun storedSettingsAreReadOnTheNextStart() {
        val manager = showSoundTab()
        ownVoiceSwitch().performScrollTo().performClick()
        compose.onNodeWithText("HIGH").performScrollTo().performClick()
        compose.waitForIdle()
        assertTrue(manager.ownVoiceFlow.value)
        val next = manager()
        assertTrue(next.ownVoiceFlow.value)
        assertEquals(3, next.compressionFlow.value)
    }
}
