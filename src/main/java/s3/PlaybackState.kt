package s3

import app.audio2.Ear

/**
 * The quick test's current step: the frequency shown as 1..8, the ear it plays to, and whether the
 * left ear was skipped (then the right ear can no longer be skipped).
 */
data class PlaybackState(val step: Int, val ear: Ear, val skipAllowed: Boolean)
