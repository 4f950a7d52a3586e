package app.recorder.ui

import androidx.navigation.PopUpToBuilder

object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        // A single shared instance keeps no state and only sets inclusive on the given builder.
        builder.inclusive = true
    }
}
