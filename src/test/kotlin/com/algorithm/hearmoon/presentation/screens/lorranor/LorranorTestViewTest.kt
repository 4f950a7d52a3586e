package com.algorithm.hearmoon.presentation.screens.lorranor

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.media.hearmoon.R
import org.junit.Assert.assertEquals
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
}
