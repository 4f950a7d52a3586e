/*
 * Holds the frequency index, ear and dB level reported for a tone.
 */
package app.audio2

data class ToneResult(val index: Int, val ear: Ear, val db: Double)
