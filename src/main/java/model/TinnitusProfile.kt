package model

/**
 * The tinnitus test's result for both ears: volume in percent (0..100) and frequency in Hz. A
 * skipped ear keeps 0 / 0.0. Stored as Gson JSON under "SP Lorranor Freq".
 */
data class TinnitusProfile(
    val leftVolume: Int,
    val leftFrequency: Double,
    val rightVolume: Int,
    val rightFrequency: Double,
)
