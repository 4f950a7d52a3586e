package chart2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import app.model.Profile.TestedEars
import app.theme.AppColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The compare chart draws the main profile solid and the second one dashed, each ear in its colour,
 * and leaves out an ear that a profile did not test.
 */
@RunWith(RobolectricTestRunner::class)
class CompareLineChartTest {
    // Flat audiograms, each ear of each profile at its own level between the chart's 10 dB grid lines.
    private val mainLeft = DoubleArray(8) { -45.0 }
    private val mainRight = DoubleArray(8) { -52.0 }
    private val secondaryLeft = DoubleArray(8) { -63.0 }
    private val secondaryRight = DoubleArray(8) { -74.0 }

    /**
     * For each ear's colour (left, right): the columns and the rows of the chart where some pixel has
     * it. A 2 px stroke covers at least one whole pixel row, so a drawn curve shows its exact colour.
     */
    private fun draw(mainEars: TestedEars, secondaryEars: TestedEars): Pair<Drawn, Drawn> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            Box(Modifier.size(360.dp, 300.dp)) { CompareLineChart(mainEars, secondaryEars, mainLeft, secondaryLeft, mainRight, secondaryRight) }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        fun drawn(colour: Int): Drawn {
            val hits = (0 until bitmap.width).flatMap { x -> (0 until bitmap.height).filter { y -> bitmap.getPixel(x, y) == colour }.map { x to it } }
            return Drawn(hits.map { it.first }.toSet().size, hits.map { it.second }.toSet())
        }
        return drawn(AppColors.chartLeft.toArgb()) to drawn(AppColors.chartRight.toArgb())
    }

    private data class Drawn(val columns: Int, val rows: Set<Int>)

    @Test
    fun compareDrawsBothProfilesCurves() {
        val (left, right) = draw(TestedEars.BOTH, TestedEars.BOTH)
        val mainOnly = draw(TestedEars.BOTH, TestedEars.ONLY_RIGHT).first
        val secondaryOnly = draw(TestedEars.ONLY_RIGHT, TestedEars.BOTH).first

        assertTrue("main curve: $mainOnly", mainOnly.columns > 200)
        assertTrue("second curve: $secondaryOnly", secondaryOnly.columns > 0)
        // Both left-ear curves, each at its own height, and both right-ear ones.
        assertEquals(mainOnly.rows + secondaryOnly.rows, left.rows)
        assertTrue(mainOnly.rows.max() < secondaryOnly.rows.min())
        assertTrue(right.columns > 200)
        // The second profile's curve is dashed: it leaves about half the columns out.
        assertTrue("solid $mainOnly, dashed $secondaryOnly", secondaryOnly.columns < mainOnly.columns * 3 / 4)
    }

    @Test
    fun anEarAProfileDidNotTestHasNoCurve() {
        val (left, right) = draw(TestedEars.ONLY_LEFT, TestedEars.ONLY_LEFT)
        assertTrue(left.columns > 200)
        assertEquals(0, right.columns)
    }
}
