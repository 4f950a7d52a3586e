/*
 * Stateless helpers that fold a Dp hash into a running hash, start a two-point path, build strings
 * from text and integers, close a fixed nesting of composition groups and map 1-based integer
 * codes to names. Only endGroupsAndCheckTrace depends on call order, through the composer it
 * receives.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Dp

object LayoutHelpers {
    @JvmStatic
    fun hashDpCombine(f: Float, i: Int, i2: Int): Int {
        // The Dp hash is added to i before multiplying by i2, and Int overflow wraps silently.
        val dp = Dp(f).hashCode()
        return (i + dp) * i2
    }

    @JvmStatic
    fun buildLine(f: Float, f2: Float, f3: Float, f4: Float): PathBuilder {
        // The builder is returned instead of its nodes, so callers can keep adding commands after
        // the segment from (f, f2) to (f3, f4).
        return PathBuilder().apply {
            moveTo(f, f2)
            lineTo(f3, f4)
        }
    }

    @JvmStatic
    fun concatWithInt(s: String, i: Int): String {
        val sb = StringBuilder(s)
        sb.append(i)
        return sb.toString()
    }

    @JvmStatic
    fun concatWithTwoInts(s: String, i: Int, s2: String, i2: Int): String {
        val sb = StringBuilder(s)
        sb.append(i)
        sb.append(s2)
        sb.append(i2)
        return sb.toString()
    }

    @JvmStatic
    fun newStringBuilderWithParts(s: String, i: Int, s2: String): StringBuilder {
        val sb = StringBuilder(s)
        sb.append(i)
        sb.append(s2)
        return sb
    }

    @JvmStatic
    fun endGroupsAndCheckTrace(composer: Composer): Boolean {
        // Closes innermost first: two groups, the current node, then two outer groups, so the
        // caller must have opened them in the reverse order.
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        composer.endNode()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        return isTraceInProgress()
    }

    @JvmStatic
    fun layoutSizeName(i: Int): String {
        // Codes outside 1..4, including 0, return the text "null", not a null reference.
        return when (i) {
            1 -> "FIXED"
            2 -> "WRAP_CONTENT"
            3 -> "MATCH_CONSTRAINT"
            4 -> "MATCH_PARENT"
            else -> "null"
        }
    }

    @JvmStatic
    fun workStateName(i: Int): String {
        return when (i) {
            1 -> "IDLE"
            2 -> "QUEUING"
            3 -> "QUEUED"
            4 -> "RUNNING"
            else -> "null"
        }
    }
}
