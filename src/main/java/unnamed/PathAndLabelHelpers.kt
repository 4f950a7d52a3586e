/*
 * Static helpers that act on caller-owned objects, such as an inspector value sequence, a
 * composer, a mutable vector or a path builder, plus string builders and a map from 1-based codes
 * to constraint side names.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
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
import dagger.internal.Provider

object PathAndLabelHelpers {
    @JvmStatic
    fun addDpProperty(f: Float, sequence: ValueElementSequence, s: String, info: InspectorInfo): ValueElementSequence {
        // The value is written into sequence, but the result is info.properties, which is a
        // different object unless the caller passed the same one.
        sequence.set(s, Dp(f))
        return info.properties
    }

    @JvmStatic
    fun createProvider(component: AppComponent, i2: Int): Provider<*> {
        return ComponentProviders.create<Any>(component, i2)
    }

    @JvmStatic
    fun endAndGetRemembered(composer: Composer, i: Int): Any? {
        // Closes the current group, then opens a sibling keyed by i and reads its remembered slot,
        // so the caller must end that new group later.
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(i)
        return composer.rememberedValue()
    }

    @JvmStatic
    fun removeAtFromEnd(obj: MutableVector<Any?>, i2: Int): Any? {
        // Counts from the end, so i2 of 1 removes the last element, and 0 or a value above size is
        // out of range.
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
        // Both segments are relative. With the pen at (x, y) and arguments 2, 0, 0, 3, the path
        // goes to (x+2, y), then to (x+2, y+3), and close returns to the subpath start. The nodes
        // returned include earlier commands.
        builder.lineToRelative(f, f2)
        builder.lineToRelative(f3, f4)
        builder.close()
        return builder.nodes
    }

    @JvmStatic
    fun addReflectiveCurve(builder: PathBuilder, f: Float, f2: Float, f3: Float, f4: Float): List<PathNode> {
        // The first control point mirrors the previous curve's second control point.
        builder.reflectiveCurveToRelative(f, f2, f3, f4)
        builder.close()
        return builder.nodes
    }

    @JvmStatic
    fun constraintSideName(i: Int): String {
        // Codes outside 1..8 yield the text "null".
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
