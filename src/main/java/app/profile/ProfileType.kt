package app.profile

/** Which profile the hearing aid plays: the age-based default or the user's own (custom) one. */
enum class ProfileType { Default, Custom }
