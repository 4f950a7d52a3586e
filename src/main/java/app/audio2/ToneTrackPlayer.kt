/*
 * Plays a 15-second sine tone in one ear whose level climbs linearly from -100 dB to 0 dB and then
 * holds. When PlaybackThread finishes or is interrupted, it reports the level reached, with the
 * frequency index and ear, as onComplete or onCancel. The report is posted through ResultHandler,
 * so the Listener runs on that handler's looper rather than on the audio thread.
 */
package app.audio2

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import app.hearing.AppUtils
import com.algorithm.App
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

class ToneTrackPlayer(callbacks: Listener?) {
  val listener: Listener? = callbacks
  var playbackThread: PlaybackThread? = null
  /**
   * Bound at construction to the constructing thread's looper, falling back to the main looper
   * when that thread has none.
   */
  private val handler = Looper.myLooper()?.let { looper ->
    ResultHandler(looper)
  } ?: Looper.getMainLooper()?.let { looper ->
    ResultHandler(looper)
  }
  private val sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC)

  inner class PlaybackThread(private val index: Int, private val ear: Ear) : Thread() {

    private val frequencyHz = AppUtils.frequencies[index]

    private val totalSamples = sampleRate * 15

    override fun run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
      val bufferSize = AudioTrack.getMinBufferSize(
        sampleRate,
        AudioFormat.CHANNEL_OUT_STEREO,
        AudioFormat.ENCODING_PCM_16BIT
      )
      val audioAttrs = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .build()
      val format = AudioFormat.Builder()
        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
        .setSampleRate(sampleRate)
        .build()
      val sessionId = (App.AppContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager).generateAudioSessionId()
      val audioTrack =
        AudioTrack(
          audioAttrs,
          format,
          bufferSize,
          AudioTrack.MODE_STREAM,
          sessionId
        )
      if (audioTrack.state == AudioTrack.STATE_UNINITIALIZED) { audioTrack.release(); return }
      audioTrack.play()
      val buffer = ShortArray(1024)
      val fadeDownSamples = sampleRate * 3
      var i = 0
      var intensity = 0.0
      // full level is reached three seconds before the tone ends
      val delta = 1.0 / (totalSamples - fadeDownSamples)
      var leftData: Short = 0
      var rightData: Short = 0
      while (i < totalSamples && !isInterrupted) {
        var j = 0
        while (j < buffer.size / 2) {
          i++
          if (intensity < 1) {
            intensity += delta
            if (intensity > 1) intensity = 1.0
          }
          val angle = frequencyHz * 2.0 * PI * i / sampleRate
          val sine = sin(angle) * Short.MAX_VALUE.toDouble()
          // Maps intensity 0..1 to -100..0 dB; for example, 6 s into the ramp intensity is 0.5, db
          // is -50 and the gain is about 0.0032.
          val db = (intensity - 1) * 100
          val waveform = (10.0.pow(db / 20) * sine).toInt().toShort()
          if (ear == Ear.LEFT) leftData = waveform
          if (ear == Ear.RIGHT) rightData = waveform
          buffer[j * 2] = leftData
          buffer[j * 2 + 1] = rightData
          j++
        }
        audioTrack.write(buffer, 0, buffer.size)
      }
      audioTrack.pause()
      audioTrack.flush()
      audioTrack.release()
      // isInterrupted still reflects the interrupt after the loop, so what is 1 for a cancelled
      // tone and 0 for a completed one. The array order index, dB, ear must match the casts in
      // ResultHandler.
      if (handler != null) {
        val message = handler.obtainMessage(
          if (isInterrupted) 1 else 0,
          arrayOf(index, (intensity - 1) * 100, ear)
        )
        message?.sendToTarget()
      } else {
        // Without a handler the listener is called directly on this playback thread.
        if (listener != null) if (isInterrupted) {
          listener.onCancel((intensity - 1) * 100, index, ear)
        } else {
          listener.onComplete((intensity - 1) * 100, index, ear)
        }
      }
    }

  }

  inner class ResultHandler(looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
      // Drops the result when no listener was given.
      val listener = listener ?: return
      val vals = msg.obj as Array<*>
      val index = vals[0] as Int
      val db = vals[1] as Double
      val ear = vals[2] as Ear
      if (msg.what == 1) {
        listener.onCancel(db, index, ear)
      } else {
        listener.onComplete(db, index, ear)
      }
    }
  }

  /**
   * db is the level, from -100 to 0 dB, reached when playback ended.
   */
  interface Listener {
    fun onComplete(db: Double, index: Int, ear: Ear)
    fun onCancel(db: Double, index: Int, ear: Ear)
  }
}
