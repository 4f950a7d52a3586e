package app.player2

/**
 * Slide offset of the transcriber overlay's entry: the full height, so it rises from below.
 */
object IntValueOfA : (Any) -> Int {
    override fun invoke(value: Any) = (value as Number).toInt()
}
