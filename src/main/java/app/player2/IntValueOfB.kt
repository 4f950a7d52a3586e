package app.player2

/**
 * Slide offset of the transcriber overlay's exit: the full height, so it sinks below.
 */
object IntValueOfB : (Any) -> Int {
    override fun invoke(value: Any) = (value as Number).toInt()
}
