/*
 * Runs when an FFmpeg session ends: on a successful return code, the converted file is handed to
 * the controller for recognition, and any other result does nothing.
 */
package speech

import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File

class FileConversionCallback(
    private val controller: SpeechRecognizerController,
    private val file: File,
    private val filePath: String
) : (FFmpegSession) -> Unit {
    override fun invoke(session: FFmpegSession) {
        if (ReturnCode.isSuccess(session.returnCode)) {
            controller.recognizeWavFile(file)
        }
    }
}
