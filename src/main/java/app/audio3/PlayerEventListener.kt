package app.audio3

import errors.PlayerException
import audio.player.PlaybackListener
import audio.player.PositionSnapshot

/**
 * Bridges [AudioPlayer] callbacks to the [RecordPlayer.Listener] via [recording].
 */
class PlayerEventListener(
    val recording: RecordingController
) : PlaybackListener {

    // region PlaybackListener

    override fun onTimestamp(timestampMs: Long) {
        // The listener is optional, and events are dropped until one is set.
        recording.listener?.onPosition(timestampMs)
    }

    override fun onStatus(snapshot: PositionSnapshot) {
        // Player state number mapped to the listener's status flag.
        val mappedState = when (snapshot.state) {
            1 -> 2
            2 -> 4
            3 -> 8
            4 -> 16
            5 -> 32
            6 -> 64
            7 -> 128
            else -> 1
        }
        recording.listener?.onState(mappedState)
    }

    override fun onError(exception: PlayerException) {
    }

    // endregion
}
