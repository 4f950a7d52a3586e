/*
 * Implements RecordPlayer by steering one AudioPlayer whose audio passes through the given
 * PetralexProcessor. load switches compensation on with a profile or off with null. play with a
 * record, pause, play without arguments and stop each read the worker's position state while
 * holding the worker's lock, then post a numbered message to its decoder handler or call
 * reportWrongState. Playback events come back through PlayerEventListener, which reads the
 * listener field set by setListener.
 */
package app.audio3

import player.RecordPlayer
import app.player.Pipeline
import app.model.Profile
import audio.player.AudioPlayer
import com.algorithm.hearmoon.domain.recorder.model.MicRecord

/**
 * Playback controller using [AudioPlayer] with [PetralexProcessor] for inline hearing compensation.
 */
class RecordingController(
    val processor: PetralexProcessor
) : RecordPlayer {

    // region Fields

    private var record: MicRecord? = null

    var pipeline = Pipeline()

    /** Player that feeds its audio through [processor]. */
    var worker: AudioPlayer? = AudioPlayer(
        PlayerEventListener(this),
        processor,
    )

    /**
     * Internal so PlayerEventListener can read it; while null, position and state events are
     * dropped.
     */
    internal var listener: RecordPlayer.Listener? = null

    // endregion

    // region RecordPlayer

    override fun setListener(listener: RecordPlayer.Listener) {
        this.listener = listener
    }

    override fun currentRecord(): MicRecord? {
        return record
    }

    override fun load(profile: Profile?) {
        // A null profile turns processing off, so buffers pass through only duplicated into
        // stereo.
        val enabled = profile !=null
        processor.enabled = enabled
        if (profile != null) {
            processor.profile = profile
            processor.apply {
                // Fills the options with the new audiograms at once; the returned object is not
                // used here.
                this.buildOptions()
            }
        }

    }

    override fun play(record: MicRecord) {
        this.record = record
        val path = record.path

        // Without a path nothing starts, though the record is still stored and returned by
        // currentRecord.
        if (path != null) {
            worker?.apply {
                synchronized(this) {
                    // A missing position counts as state 0, which no command accepts, so it ends
                    // in reportWrongState.
                    val state = position?.state ?: 0
                    when (state) {
                        1, 2, 3, 4, 7 -> {
                            // Setting 6 before posting means a second command arriving before the
                            // decoder reacts is rejected, since no command here accepts state 6.
                            position?.state = 6
                            // Message 1 carries the file path for the decoder to open.
                            decoder.handler.sendMessage(
                                decoder.handler.obtainMessage(1, path)
                            )
                        }
                        else -> reportWrongState()
                    }
                }
            }
        }
    }

    /**
     * Pause is posted only from states 2 or 3, as message 3.
     */
    override fun pause() {
        worker?.apply {
            synchronized(this) {
                val state = position?.state ?: 0
                when (state) {
                    2, 3 -> {
                        position?.state = 6
                        decoder.handler.sendMessage(decoder.handler.obtainMessage(3))
                    }
                    else -> reportWrongState()
                }
            }
        }
    }

    /**
     * Resuming without a record is posted only from states 2 or 4, as message 2; states 3 and 7
     * are rejected.
     */
    override fun play() {
        worker?.apply {
            synchronized(this) {
                val state = position?.state ?: 0
                when (state) {
                    2, 4 -> {
                        position?.state = 6
                        decoder.handler.sendMessage(decoder.handler.obtainMessage(2))
                    }
                    else -> reportWrongState()
                }
            }
        }
    }

    /**
     * Unlike the other commands, stop does not set state 6, so stop may be sent again before the
     * decoder answers.
     */
    override fun stop() {
        worker?.apply {
            synchronized(this) {
                val state = position?.state ?: 0
                when (state) {
                    // The decoder releases the record; a later play(record) loads one anew. The
                    // state is left as it is until the decoder reports itself idle.
                    2, 3, 4, 7 -> decoder.handler.sendMessage(decoder.handler.obtainMessage(5))
                    else -> reportWrongState()
                }
            }
        }
    }

    // endregion
}
