package unnamed

import androidx.compose.foundation.CanvasKt
import androidx.compose.foundation.text2.input.internal.TextFieldPreparedSelection
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.ComposeUiNode
import com.google.firebase.concurrent.ExecutorsRegistrar
import components.InstanceContainer
import components.InstanceFactory
import functions.BinaryFunction
import functions.IndexFunction
import kotlin.jvm.internal.q_2
import java.util.ArrayList
import java.util.concurrent.ScheduledExecutorService

/**
 * Supplies the shared scheduled executor held in ExecutorsRegistrar.b and does not read the
 * container. The cast throws ClassCastException if that value is not a ScheduledExecutorService.
 */
class ScheduledExecutorProvider : InstanceFactory {
    override fun getExecutor(container: InstanceContainer): Any = ExecutorsRegistrar.b.get() as ScheduledExecutorService

    companion object {
        // Maps the 1-based constants 1..5 to 0..4; any other value throws.
        @JvmStatic
        fun zeroBasedIndex(i: Int): Long = when (i) {
            1 -> 0L
            2 -> 1L
            3 -> 2L
            4 -> 3L
            5 -> 4L
            else -> null!!
        }

        @JvmStatic
        fun resetCachedXAndGetLength(selection: TextFieldPreparedSelection, selection2: TextFieldPreparedSelection): Int {
            selection.textPreparedSelectionState.resetCachedX()
            return selection2.text.length
        }

        @JvmStatic
        fun measureAndAccumulate(measurable: Measurable, constraints: Long, list: ArrayList<Placeable>, i: Int, i1: Int): Int {
            // The measured placeable is appended to list as a side effect. The return value only
            // sums the two ints, so 3 and 4 give 7.
            list.add(measurable.measure_BRTryo0(constraints))
            return i + i1
        }

        @JvmStatic
        fun hashCombineBoolean(value: Boolean, i: Int, i1: Int): Int {
            val hash = value.hashCode()
            // Boolean.hashCode is 1231 for true and 1237 for false. For example, true with i = 0
            // and i1 = 31 gives (0 + 1231) * 31 = 38161.
            return (i + hash) * i1
        }

        @JvmStatic
        fun rememberGroupValue(composer: Composer, i: Int, i1: Int): Any? {
            // Both groups are left open, with i1 nested inside i. The caller must end both after
            // using the remembered value.
            composer.startReplaceableGroup(i)
            composer.startReplaceableGroup(i1)
            return composer.rememberedValue()
        }

        @JvmStatic
        fun concatWithInt(s: String, i: Int, s2: String): String {
            val sb = StringBuilder(s)
            sb.append(i)
            sb.append(s2)
            return sb.toString()
        }

        @JvmStatic
        fun updateNodeState(companion: ComposeUiNode.Companion, composer: Composer, measurePolicy: MeasurePolicy, composer2: Composer, compositionLocalMap: CompositionLocalMap): BinaryFunction<*, *, *> {
            Updater.set_impl_2(composer, measurePolicy, companion.getSetMeasurePolicy())
            Updater.set_impl_2(composer2, compositionLocalMap, companion.getSetResolvedCompositionLocals())
            return companion.getSetCompositeKeyHash()
        }

        @JvmStatic
        fun failWithClass(i: Int, i2: Int, type: Class<*>): Nothing {
            throw NullPointerException()
        }

        // When i is 0, throws the non-null parameter exception naming the first caller outside q_2.
        @JvmStatic
        fun throwIfParameterNull(i: Int, parameterName: String) {
            if (i == 0) {
                val stackTrace = Thread.currentThread().stackTrace
                val name = q_2::class.java.name
                var index = 0
                // Walks forward to the first frame of q_2. If no such frame is on the stack,
                // indexing runs past the end of the array.
                while (stackTrace[index].className != name) {
                    index++
                }
                // Then skips every consecutive q_2 frame, so the element that is reached belongs
                // to the caller of the check.
                while (stackTrace[index].className == name) {
                    index++
                }
                val element = stackTrace[index]
                val message = "Parameter specified as non-null is null: method " + element.className + "." +
                    element.methodName + ", parameter " + parameterName
                val exception = NullPointerException(message)
                q_2.h(q_2::class.java.name, exception)
                throw exception
            }
        }

        @JvmStatic
        fun drawCanvasAndCheckTrace(composer: Composer, modifier: Modifier, iFun: IndexFunction, composer2: Composer, i: Int): Boolean {
            // The open replaceable group is closed before Canvas runs, so the canvas is emitted
            // outside it.
            composer.endReplaceableGroup()
            CanvasKt.Canvas(modifier, iFun, composer2, i)
            val isTracingInProgress = ComposerKt.isTraceInProgress()
            return isTracingInProgress
        }

        @JvmStatic
        fun networkTypeName(i: Int): String {
            // Only codes 1 to 6 have names. Any other value yields the four-letter string "null",
            // not a null reference.
            return when (i) {
                1 -> "NOT_REQUIRED"
                2 -> "CONNECTED"
                3 -> "UNMETERED"
                4 -> "NOT_ROAMING"
                5 -> "METERED"
                6 -> "TEMPORARILY_UNMETERED"
                else -> "null"
            }
        }
    }
}
