package app.player

/**
 * The record player's processing chain. RecordingController keeps one and PlayerEventListener
 * reads it on each status; it has no members of its own.
 */
class Pipeline
