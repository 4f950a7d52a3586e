/*
 * Converts a DoubleArray to and from a string joined by comma plus space; null maps to null in
 * both directions.
 */
package app.util

object DoubleArrays {

    fun join(array: DoubleArray?): String? {

        if (array == null) {
            return null
        }

        var i = 0

        with(StringBuilder()) {
            for (element in array) {
                // The counter adds a separator before every element except the first.
                if (++i > 1) {
                    append(", ")
                }

                append(element.toString())
            }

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
