package player

import app.model.Profile
import com.algorithm.hearmoon.domain.recorder.model.MicRecord

/**
 * Plays a saved record through the hearing profile. Implemented by
 * [app.audio3.RecordingController]; the player screen, the recorder and the media manager hold it
 * under this type.
 */
interface RecordPlayer {

    /** Status changes and positions of the record that plays. */
    interface Listener {
        /** Position in the record, in milliseconds. */
        fun onPosition(positionMs: Long)

        /** The decoder's status as a flag: 2 idle, 4 loaded, 8 playing, 16 paused, 128 end of file. */
        fun onState(state: Int)
    }

    fun setListener(listener: Listener)

    /** The profile records are played through; null plays them unprocessed. */
    fun load(profile: Profile?)

    /** The record last given to [play], or null. */
    fun currentRecord(): MicRecord?

    /** Loads [record]; it plays on [play]. */
    fun play(record: MicRecord)

    /** Starts or resumes the loaded record. */
    fun play()

    fun pause()

    /** Stops playback and releases the record's decoder. */
    fun stop()
}
