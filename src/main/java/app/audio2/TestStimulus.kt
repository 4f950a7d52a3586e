package app.audio2

/**
 * The tone the advanced test plays now, as its screen shows it: the level in dB above the -90 dB
 * floor (an attenuation of -50 dB shows as 40), the tone's number and the ear.
 */
data class TestStimulus(val db: Double, val index: Int, val ear: Ear)
