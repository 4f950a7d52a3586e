/*
 * Plays a sine tone in one ear on a background thread, rising from -90 dB to a target level and
 * holding there until stopped. start swaps in a new FadeThread. stopForResult interrupts that
 * thread and returns the index, ear and target it was started with, or null when no tone is
 * playing.
 */
package app.audio2

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process
import app.hearing.AppUtils
import com.algorithm.App
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

class ToneFader {
  private var fadeThread: FadeThread? = null
  private val sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC)

  fun start(targetDb: Double, index: Int, ear: Ear) {
    // Interrupting the old thread ends its write loop, so the previous tone stops after its
    // current buffer instead of playing alongside the new one.
    fadeThread?.interrupt()
    fadeThread = FadeThread(index, ear, targetDb)
    fadeThread!!.start()
  }

  fun stopForResult(): ToneResult? {
    if (fadeThread == null) return null
    // Reports targetDb as passed to start, not the level the ramp had reached, so stopping within
    // the first quarter second still returns the target.
    val result = ToneResult(fadeThread!!.index, fadeThread!!.ear, fadeThread!!.targetDb)
    fadeThread?.interrupt()
    fadeThread = null
    return result
  }

  inner class FadeThread(val index: Int, val ear: Ear, val targetDb: Double) : Thread() {
    private val frequencyHz = AppUtils.frequencies[index]
    /**
     * This bound is larger than the Int counter i can ever reach, so only an interrupt ends
     * playback.
     */
    private val totalSamples = sampleRate * 1L * Int.MAX_VALUE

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
      var i = 0
      var currentDb = -90.0
      // level rises from -90 dB to targetDb within a quarter second
      val dbStep = (-90 - targetDb) / sampleRate * 4
      var leftData: Short = 0
      var rightData: Short = 0
      while (i < totalSamples && !isInterrupted) {
        var j = 0
        // Fills 512 stereo frames, interleaved left then right.
        while (j < buffer.size / 2) {
          i++
          currentDb -= dbStep
          if (currentDb > targetDb) currentDb = targetDb
          val angle = frequencyHz * 2.0 * PI * i / sampleRate
          val sine = sin(angle) * Short.MAX_VALUE.toDouble()
          // Converts dB to linear gain; for example, -20 dB scales the full-scale sine by 0.1.
          var waveform = (10.0.pow(currentDb / 20) * sine).toInt().toShort()
          // Only the chosen ear's sample is updated; the other keeps its initial 0, giving silence
          // on that side.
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
    }
  }
}
