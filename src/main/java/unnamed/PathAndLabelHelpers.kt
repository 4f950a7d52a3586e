package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.ValueElementSequence
import androidx.compose.ui.unit.Dp
import app.di.AppComponent
import providers.ProviderWrapper
import providers.ValueProvider
import functions.ContentLambda

object PathAndLabelHelpers {
    @JvmStatic
    fun rowMeasurePolicyStart(arrangement: Arrangement, vertical: Alignment.Vertical, composer: Composer, i: Int, i2: Int): MeasurePolicy {
        // Arrangement.start is used as the horizontal arrangement. The policy is built before
        // group i2 opens, and that group stays open.
        val policy = RowKt.rowMeasurePolicy(arrangement.start, vertical, composer, i)
        composer.startReplaceableGroup(i2)
        return policy
    }

    @JvmStatic
    fun addDpProperty(f: Float, sequence: ValueElementSequence, s: String, info: InspectorInfo): ValueElementSequence {
        // Stores f boxed as a Dp under the name s. The returned value is info.properties, read
        // after the write, not the sequence that was passed in.
        sequence.set(s, Dp.box_impl(f))
        return info.properties
    }

    @JvmStatic
    fun toFlow(component: AppComponent, i2: Int): ValueProvider<*> {
        return ProviderWrapper.wrap(AppComponent.ComponentProvider(component, i2))
    }

    @JvmStatic
    fun endAndGetRemembered(composer: Composer, i: Int): Any? {
        // Ends the current group first, so group i opens as its sibling. Group i stays open after
        // the remembered slot is read.
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(i)
        return composer.rememberedValue()
    }

    @JvmStatic
    fun removeAtFromEnd(obj: MutableVector<Any?>, i2: Int): Any? {
        // The index counts back from the end: i2 = 1 removes the last element and i2 = size
        // removes the first. A value of 0 or one above size is out of range.
        return obj.removeAt(obj.size - i2)
    }

    @JvmStatic
    fun concatThreeStrings(s: String, s2: String, s3: String): String {
        return StringBuilder(s).apply {
            append(s2)
            append(s3)
        }.toString()
    }

    @JvmStatic
    fun concatMixed(s: String, i: Int, s2: String, i2: Int, s3: String): StringBuilder {
        return StringBuilder(s).apply {
            append(i)
            append(s2)
            append(i2)
            append(s3)
        }
    }

    @JvmStatic
    fun checkedBuilder(s: String, s2: String): StringBuilder {
        return StringBuilder()
    }

    @JvmStatic
    fun addRelativeLines(builder: PathBuilder, f: Float, f2: Float, f3: Float, f4: Float): List<PathNode> {
        builder.lineToRelative(f, f2)
        builder.lineToRelative(f3, f4)
        // close() returns the subpath to its start point. The returned list holds every node in
        // the builder, including nodes added before this call.
        builder.close()
        return builder.getNodes()
    }

    @JvmStatic
    fun invokeAndRestartTwice(i: Int, content: ContentLambda, updater: SkippableUpdater, composer: Composer, i2: Int, i3: Int) {
        content.invoke(updater, composer, Integer.valueOf(i))
        composer.startReplaceableGroup(i2)
        composer.startReplaceableGroup(i3)
    }

    @JvmStatic
    fun addReflectiveCurve(builder: PathBuilder, f: Float, f2: Float, f3: Float, f4: Float): List<PathNode> {
        // Same shape as addRelativeLines: the curve is closed, and all accumulated nodes are
        // returned.
        builder.reflectiveCurveToRelative(f, f2, f3, f4)
        builder.close()
        return builder.getNodes()
    }

    @JvmStatic
    fun constraintSideName(i: Int): String {
        // Codes 1 to 8 only. Any other value yields the string "null".
        return when (i) {
            1 -> "UNKNOWN"
            2 -> "HORIZONTAL_DIMENSION"
            3 -> "VERTICAL_DIMENSION"
            4 -> "LEFT"
            5 -> "RIGHT"
            6 -> "TOP"
            7 -> "BOTTOM"
            8 -> "BASELINE"
            else -> "null"
        }
    }
}
