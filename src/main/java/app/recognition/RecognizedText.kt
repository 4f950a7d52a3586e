/*
 * One piece of recognized text with an optional time string.
 */
package app.recognition

data class RecognizedText(val time: String?, val text: String)
