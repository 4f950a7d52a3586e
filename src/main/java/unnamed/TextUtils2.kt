/*
 * Groups independent static helpers under a VisualTransformation whose filter leaves text
 * unchanged. The companion functions cover lookup tables between integer codes and offsets or
 * strings, small arithmetic and StringBuilder helpers, path drawing, inspector and composer
 * plumbing, and NullPointerException throwers. The file-level suppression lets it reach Compose
 * members internal to their library, such as CompositionScopedCoroutineScopeCanceller. No function
 * keeps state of its own between calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.ValueElementSequence
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import kotlinx.coroutines.CoroutineScope

class TextUtils2 : VisualTransformation {
    /**
     * Delegating to VisualTransformation.None gives the same text with an identity offset mapping.
     */
    override fun filter(text: AnnotatedString): TransformedText = VisualTransformation.None.filter(text)

    companion object {
        // Maps offsets -16, -8, ..., 48 to 1..9; anything else maps to 10.
        @JvmStatic
        fun offsetToOrdinal(offset: Int): Int {
            return when (offset) {
                -16 -> 1
                -8 -> 2
                0 -> 3
                8 -> 4
                16 -> 5
                24 -> 6
                32 -> 7
                40 -> 8
                48 -> 9
                else -> 10
            }
        }

        // Inverse of offsetToOrdinal for ordinals 1..10.
        @JvmStatic
        fun ordinalToOffset(ordinal: Int): Int {
            // A round trip holds for listed offsets, but offsetToOrdinal(4) gives 10, which comes
            // back as 56.
            return when (ordinal) {
                1 -> -16
                2 -> -8
                3 -> 0
                4 -> 8
                5 -> 16
                6 -> 24
                7 -> 32
                8 -> 40
                9 -> 48
                10 -> 56
                else -> throw NullPointerException()
            }
        }

        @JvmStatic
        fun timeBaseName(value: Int): String {
            // Only codes 1 and 2 have names; any other value throws NullPointerException.
            return when (value) {
                1 -> "BASE"
                2 -> "REALTIME"
                else -> throw NullPointerException()
            }
        }

        @JvmStatic
        fun multiplyAddMultiply(f: Float, f1: Float, f2: Float, f3: Float): Float {
            // Example: f=2, f1=3, f2=1, f3=0.5 gives (6 + 1) * 0.5 = 3.5.
            return (f * f1 + f2) * f3
        }

        @JvmStatic
        fun remainingHeightDivided(placeable: Placeable, total: Int, divisor: Int): Int {
            // Integer division truncates toward zero: total 100, height 40, divisor 2 gives 30.
            // Total 30, height 35 gives -2. A divisor of 0 throws ArithmeticException.
            return (total - placeable.height) / divisor
        }

        @JvmStatic
        internal fun rememberCanceller(scope: CoroutineScope, composer: Composer): CompositionScopedCoroutineScopeCanceller {
            // The canceller is stored as the composer's current remembered value, tying it to that
            // composition position, and the same instance is returned.
            val canceller = CompositionScopedCoroutineScopeCanceller(scope)
            composer.updateRememberedValue(canceller)
            return canceller
        }

        @JvmStatic
        fun setInspectorValue(
            value: Boolean,
            sequence: ValueElementSequence,
            name: String,
            info: InspectorInfo,
        ): ValueElementSequence {
            // Writes the pair into the given sequence but returns info.properties, which need not
            // be the sequence just written.
            sequence.set(name, value)
            return info.properties
        }

        @JvmStatic
        fun concat(first: String, second: String): String {
            return StringBuilder(first).append(second).toString()
        }

        @JvmStatic
        fun appendIntAndChar(builder: StringBuilder, value: Int, c: Char): String {
            // Mutates the builder and returns its whole content, e.g. "x=" with 5 and ';' gives
            // "x=5;".
            builder.append(value)
            builder.append(c)
            return builder.toString()
        }

        @JvmStatic
        fun appendBooleanAndChar(builder: StringBuilder, value: Boolean, c: Char): String {
            builder.append(value)
            builder.append(c)
            return builder.toString()
        }

        // Throws a NullPointerException naming the value when the flag is zero.
        @JvmStatic
        fun throwIfZero(flag: Int, name: String) {
            if (flag == 0) {
                // Example: flag 0 with name "text" throws with message "text must not be null".
                throw NullPointerException(concat(name, " must not be null"))
            }
        }

        @JvmStatic
        fun appendColor(color: Long, builder: StringBuilder, suffix: String) {
            // The raw long is reinterpreted as unsigned packed color bits before Color's string
            // form and the suffix are appended.
            builder.append(Color(color.toULong()).toString())
            builder.append(suffix)
        }

        @JvmStatic
        fun moveThenLines(builder: PathBuilder, x: Float, y: Float, dx: Float, dy: Float) {
            // Draws an L shape: moveThenLines(b, 0, 0, 10, 5) moves to (0,0), lines to (10,0),
            // then to (10,5).
            builder.moveTo(x, y)
            builder.horizontalLineToRelative(dx)
            builder.verticalLineToRelative(dy)
        }

        @JvmStatic
        fun throwNull(o: Any?, i: Int, i1: Int, i2: Int) {
            throw NullPointerException()
        }

        @JvmStatic
        fun configStatusName(value: Int): String {
            // Unknown codes yield the four-letter string "null", not a Kotlin null, e.g.
            // configStatusName(4).
            return when (value) {
                1 -> "OK"
                2 -> "BAD_CONFIG"
                3 -> "AUTH_ERROR"
                else -> "null"
            }
        }

        @JvmStatic
        fun logLevelName(value: Int): String {
            // Codes 1 to 10 map in order to the listed names; anything else also yields the string
            // "null".
            return when (value) {
                1 -> "AV_LOG_STDERR"
                2 -> "AV_LOG_QUIET"
                3 -> "AV_LOG_PANIC"
                4 -> "AV_LOG_FATAL"
                5 -> "AV_LOG_ERROR"
                6 -> "AV_LOG_WARNING"
                7 -> "AV_LOG_INFO"
                8 -> "AV_LOG_VERBOSE"
                9 -> "AV_LOG_DEBUG"
                10 -> "AV_LOG_TRACE"
                else -> "null"
            }
        }
    }
}
