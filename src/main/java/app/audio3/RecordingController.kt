package app.audio3

import app.player.JDectonePlayer
import app.player.Pipeline
import app.model.Profile
import audio.player.AudioPlayer
import com.algorithm.hearmoon.domain.recorder.model.MicRecord

/**
 * Playback controller using [AudioPlayer] with [PetralexProcessor] for inline hearing compensation.
 */
class RecordingController(
    val processor: PetralexProcessor
) : JDectonePlayer {

    // region Fields

    private var record: MicRecord? = null

    var pipeline = Pipeline()

    /** Player that feeds its audio through [processor]. */
    var worker: AudioPlayer? = AudioPlayer(
        listener = PlayerEventListener(this),
        audioProcessor = processor,
    )

    internal var listener: JDectonePlayer.Listener? = null

    // endregion

    // region JDectonePlayer

    override fun setListener(listener: JDectonePlayer.Listener) {
        this.listener = listener
    }

    override fun getRecord(): MicRecord? {
        return record
    }

    override fun setProfile(profile: Profile?) {
        // A null profile turns processing off, and audio then passes through as duplicated stereo.
        val enabled = profile !=null
        processor.enabled = enabled
        if (profile != null) {
            processor.profile = profile
            // Options are rebuilt here as well as per buffer, so the new profile applies at once.
            processor.apply {
                this.buildOptions()
            }
        }

    }

    override fun start(record: MicRecord) {
        this.record = record
        val path = record.path

        // Without a path nothing starts, though the record is still stored and returned by
        // getRecord.
        if (path != null) {
            worker?.apply {
                // The state check and the update run under the player's lock, so two commands
                // cannot both pass the check.
                synchronized(this) {
                    // A missing position counts as state 0, which every command rejects.
                    val state = position?.state ?: 0
                    when (state) {
                        1, 2, 3, 4, 7 -> {
                            // The state changes before the message is posted, so a repeat call
                            // made before the decoder handles it is rejected.
                            position?.state = 6
                            // The work runs later on the decoder handler's thread, not during this
                            // call.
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

    override fun stop() {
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

    // endregion
}
