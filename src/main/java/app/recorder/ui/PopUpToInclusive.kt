package app.recorder.ui

import q1.u0_2

object PopUpToInclusive : (u0_2) -> Unit {
    override fun invoke(builder: u0_2) {
        // A single shared instance keeps no state and only sets a on the given builder.
        builder.a = true
    }
}
