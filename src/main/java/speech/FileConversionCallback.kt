package speech

import java.io.File

class FileConversionCallback(
    private val controller: SpeechRecognizerController,
    private val file: File,
    private val filePath: String
) : (Boolean) -> Unit {
    /**
     * Starts recognition of the file only when conversion succeeded.
     */
    override fun invoke(success: Boolean) {
        if (success) {
            controller.recognizeFile(file)
        }
    }
}
