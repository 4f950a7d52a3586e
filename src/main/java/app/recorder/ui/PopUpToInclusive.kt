package app.recorder.ui

import androidx.navigation.PopUpToBuilder as u0_2

object PopUpToInclusive : (u0_2) -> Unit {
    override fun invoke(builder: u0_2) {
        // A single shared instance keeps no state and only sets inclusive on the given builder.
        builder.inclusive = true
    }
}
