package app.lorranor

/**
 * Stages of the tinnitus test, in the order the step button walks them: the left ear in L1 (whole
 * range) and L2 (narrowed range), the right ear in L3 and L4, then COMPLETED.
 */
enum class TestState { IDLE, L1, L2, L3, L4, COMPLETED }
