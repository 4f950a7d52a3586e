package app.preset

/** A sound preset of the hearing aid; the age-based default is the only one. */
enum class Preset { Default }
