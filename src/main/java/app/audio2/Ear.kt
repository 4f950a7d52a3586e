package app.audio2

/** The ear a test tone is played to. */
enum class Ear { LEFT, RIGHT }
