package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import kotlin.jvm.internal.Intrinsics
import java.util.ArrayList

class ScheduledExecutorProvider {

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
        fun measureAndAccumulate(measurable: Measurable, constraints: Constraints, list: ArrayList<Placeable>, i: Int, i1: Int): Int {
            // The measured placeable is appended to list as a side effect. The return value only
            // sums the two ints, so 3 and 4 give 7.
            list.add(measurable.measure(constraints))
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
        fun failWithClass(i: Int, i2: Int, type: Class<*>): Nothing {
            throw NullPointerException()
        }

        // When i is 0, throws the non-null parameter exception naming the first caller outside Intrinsics.
        @JvmStatic
        fun throwIfParameterNull(i: Int, parameterName: String) {
            if (i == 0) {
                val stackTrace = Thread.currentThread().stackTrace
                val name = Intrinsics::class.java.name
                var index = 0
                // Walks forward to the first frame of Intrinsics. If no such frame is on the stack,
                // indexing runs past the end of the array.
                while (stackTrace[index].className != name) {
                    index++
                }
                // Then skips every consecutive Intrinsics frame, so the element that is reached belongs
                // to the caller of the check.
                while (stackTrace[index].className == name) {
                    index++
                }
                val element = stackTrace[index]
                val message = "Parameter specified as non-null is null: method " + element.className + "." +
                    element.methodName + ", parameter " + parameterName
                throw NullPointerException(message)
            }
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
