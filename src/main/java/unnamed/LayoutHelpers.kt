package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.unit.Dp
import kotlin.jvm.internal.j0_2
import kotlin.jvm.internal.v_2
import functions.ContentLambda

object LayoutHelpers {
    @JvmStatic
    fun hashDpCombine(f: Float, i: Int, i2: Int): Int {
        val dp = Dp.hashCode_impl(f)
        // This is one step of a hash chain. For example, f = 0f gives a Dp hash of 0, so i = 17
        // and i2 = 31 give (17 + 0) * 31 = 527.
        return (i + dp) * i2
    }

    @JvmStatic
    fun getAggregateChildKinds(node: LayoutNode): Int {
        // The head node's aggregate set covers its own kinds and those of every node after it in
        // the chain.
        return node.nodes_ui_release.head_ui_release.aggregateChildKindSet_ui_release
    }

    @JvmStatic
    fun buildLine(f: Float, f2: Float, f3: Float, f4: Float): PathBuilder {
        // Returns the builder rather than its nodes. The path has one move and one segment and is
        // not closed.
        return PathBuilder().apply {
            moveTo(f, f2)
            lineTo(f3, f4)
        }
    }

    @JvmStatic
    fun rowMeasurePolicyTop(companion: Alignment.Companion, horizontal: Arrangement.Horizontal, composer: Composer, i: Int, i2: Int): MeasurePolicy {
        // The policy is built before group i2 opens. Group i2 is left open for the caller to end.
        val policy = RowKt.rowMeasurePolicy(horizontal, companion.top, composer, i)
        composer.startReplaceableGroup(i2)
        return policy
    }

    @JvmStatic
    fun columnMeasurePolicyStart(companion: Alignment.Companion, vertical: Arrangement.Vertical, composer: Composer, i: Int, i2: Int): MeasurePolicy {
        val policy = ColumnKt.columnMeasurePolicy(vertical, companion.start, composer, i)
        composer.startReplaceableGroup(i2)
        return policy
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
    fun createDescriptor(owner: Class<*>, s: String, s2: String, i: Int, target: j0_2): v_2 {
        return v_2(owner, s, s2, i).apply {
            target.javaClass
        }
    }

    @JvmStatic
    fun invokeAndRestart(i: Int, content: ContentLambda, updater: SkippableUpdater, composer: Composer, i2: Int) {
        // Content receives the updater, the composer and i boxed as an Integer. Group i2 then
        // opens and stays open.
        content.invoke(updater, composer, Integer.valueOf(i))
        composer.startReplaceableGroup(i2)
    }

    @JvmStatic
    fun endGroupsAndCheckTrace(composer: Composer): Boolean {
        // This sequence must mirror what the caller opened: two groups, then a node, then two
        // outer groups.
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        composer.endNode()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        return ComposerKt.isTraceInProgress()
    }

    @JvmStatic
    fun layoutSizeName(i: Int): String {
        // Codes 1 to 4 only. Any other value yields the string "null".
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
