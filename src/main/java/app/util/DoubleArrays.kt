package app.util

object DoubleArrays {

    /**
     * Output items are separated by ", ", the exact separator split expects, so join then split
     * round-trips.
     */
    fun join(array: DoubleArray?): String? {

        @Suppress("LocalVariableName")
        var _result = ""

        if (array == null) {
            return null
        }

        var i = 0

        with(StringBuilder()) {
            append(_result)
            for (element in array) {
                if (++i > 1) {
                    append(", ")
                }

                append(element.toString())
            }

            append(_result)

            return toString()
        }
    }

    fun split(text: String?): DoubleArray? {


        return text
            ?.split(", ")
            ?.map(String::toDouble)
            ?.toDoubleArray()
    }
}
