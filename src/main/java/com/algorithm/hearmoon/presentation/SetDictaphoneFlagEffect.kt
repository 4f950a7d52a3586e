/*
 * Sets isPatientStart to true only for the dictaphone intent flag; any other flag leaves it
 * unchanged.
 */
package com.algorithm.hearmoon.presentation

class SetDictaphoneFlagEffect(
    private val intentFlag: String,
    private val activity: MainActivity
) {
    suspend fun execute() {
        when {
            intentFlag == "key_intent_dictaphone" -> activity.getMainViewModel().isPatientStart = true
        }
    }
}
