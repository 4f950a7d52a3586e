package app.recorder.ui

/**
 * Returns the value as an Int; null or a non-Number throws.
 */
object UnboxIntMapperH : Function1<Any?, Int> {

    override fun invoke(value: Any?): Int {
        return (value as Number).toInt()
    }
}
