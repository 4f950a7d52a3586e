package app.recorder.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The player's waveform: after previous / next or a pick from the list it shows the new record's.
@RunWith(RobolectricTestRunner::class)
class PlayerVisualizerTest {
    private val quiet = List<Byte>(100) { -3 }
    private val loud = List<Byte>(100) { -9 }

    private fun show(samples: List<Byte>): Pair<ComponentActivity, androidx.compose.runtime.MutableState<List<Byte>>> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val state = mutableStateOf(samples)
        activity.setContent { Box(Modifier.size(200.dp, 40.dp)) { PlayerVisualizer(2000, state.value) } }
        shadowOf(Looper.getMainLooper()).idle()
        return activity to state
    }

    private fun draw(activity: ComponentActivity): Bitmap {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test
    fun anotherRecordsSamplesReplaceTheWaveform() {
        val (activity, samples) = show(quiet)
        val first = draw(activity)
        samples.value = loud
        val switched = draw(activity)

        val fresh = draw(show(loud).first)
        assertFalse(first.sameAs(fresh))
        assertTrue(switched.sameAs(fresh))
    }
}
