package app.hearingaid.toolbar

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import kotlin.math.abs

class PickerItemContent(val items: List<*>, val selectedIndex: MutableState<Int>, val clickedIndex: MutableState<Int>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if (changed and 0xe == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if (changed and 0x70 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (dirty and 0x2db == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1091073711, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)")
        }
        val item = items[index]
        val itemDirty = dirty and 0x70 or (dirty and 0xe)
        // Throws ClassCastException unless the item is a Number; fractional values are truncated.
        val age = (item as Number).toInt()
        val selected = index == currentAge(selectedIndex)
        // Items fade out with their distance from the selected one
        val alpha = (abs(index - currentAge(selectedIndex)) / 5.0f * -0.9f + 1.0f).coerceIn(0.1f, 1.0f)
        val color = if (index == currentAge(selectedIndex)) AppColors.numberText
                else AppColors.numberText.copy(alpha = alpha)
        // The selected label grows from 16 to 20 over 200 ms, and others shrink back.
        val animSize = animateFloatAsState(if (selected) 20.0f else 16.0f,
                tween(200), 0.0f, null, null, composer, 48, 28)
        val size = (if (index == currentAge(selectedIndex)) 72 else 60).dp
        val label = age.toString()
        // Truncating the animated size makes the font step through whole values during the
        // animation.
        val fontSize = animSize.value.toInt()
        composer.startReplaceableGroup(-602460793)
        // The select action is rebuilt only on first composition or when index changes, so the
        // click carries the current index.
        val invalid = ((itemDirty and 0x70) xor 0x30) > 32 && composer.changed(index) || (itemDirty and 0x30) == 32
        var action = composer.rememberedValue()
        if (invalid || action === Composer.Empty) {
            action = AgePickerSelectAction(index, clickedIndex, selectedIndex)
            composer.updateRememberedValue(action)
        }
        @Suppress("UNCHECKED_CAST")
        val onSelect = action as () -> Unit
        composer.endReplaceableGroup()
        AgePickerNumber(selected, label, fontSize, color, size, onSelect, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
