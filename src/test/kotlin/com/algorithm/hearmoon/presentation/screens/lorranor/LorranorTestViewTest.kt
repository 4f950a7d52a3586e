package com.algorithm.hearmoon.presentation.screens.lorranor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.media.hearmoon.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The plot of the tinnitus pages, inflated from the helper page's layout (with the raster indicator).
@RunWith(RobolectricTestRunner::class)
class LorranorTestViewTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun helperPlot(): LorranorTestView {
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_lorranor_helper, null)
        root.measure(
            View.MeasureSpec.makeMeasureSpec(380, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 380, 800)
        return root.findViewById(R.id.lorranor_test_view_helper)!!
    }

    private fun touch(view: LorranorTestView, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    // J3: x gives the share of the frequency range (left 0, right 1), y the volume (bottom 0, top 1);
    // a drag past the plot's edge stays on the edge.
    @Test
    fun dragReportsFrequencyAndVolumeShares() {
        val view = helperPlot()
        val reported = mutableListOf<Pair<Double, Double>>()
        view.setOnLorranorListener { x, y -> reported += x to y }
        val inner = view.size - view.padding * 2
        touch(view, view.padding + inner / 4, view.size - view.padding - inner / 2)
        touch(view, -50f, view.size + 50f)
        touch(view, view.size + 50f, -50f)
        assertEquals(listOf(0.25 to 0.5, 0.0 to 0.0, 1.0 to 1.0), reported)
    }

    /** The strongest alpha of the first horizontal grid line, between two vertical lines. */
    private fun gridLineAlpha(view: LorranorTestView): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val interval = (view.size - view.padding * 2) / view.countOfLines
        val x = (view.padding + interval * 1.5f).toInt()
        val y = (view.padding + interval).toInt()
        return (y - 2..y + 2).maxOf { Color.alpha(bitmap.getPixel(x, it)) }
    }

    // J2: the helper page sets its grid to opaque white; the test page keeps the translucent default.
    @Test
    fun helperGridColourReachesThePaint() {
        val view = helperPlot()
        val translucent = gridLineAlpha(view)
        view.lineColor = context.resources.getColor(R.color.white, null)
        val white = gridLineAlpha(view)
        assertTrue("default $translucent", translucent in 1..60)
        assertTrue("white $white", white >= 120)
    }
}
