package speech

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.algorithm.App
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Spoken English from ffmpeg's flite voice, written as [codec] audio at [rate] Hz; said again [repeats] times. */
fun speak(text: String, file: File, rate: Int, codec: String, repeats: Int = 0) {
    file.parentFile?.mkdirs()
    val ffmpeg = ProcessBuilder(
        "ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "flite=text='$text':voice=slt",
        "-af", "apad=pad_dur=1,aloop=loop=$repeats:size=1000000", "-ar", "$rate", "-ac", "1", "-c:a", codec, file.path
    ).inheritIO().start()
    assertEquals(0, ffmpeg.waitFor())
}

/** The host's part of a download: the archive lands at the request's destination, then the broadcast. */
fun completeDownload(app: App, status: Int, entries: Map<String, String>) {
    val id = app.component.sharedPreferencesProvider.get().getLong("sp_downloading_model_id", -1L)
    val dm = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val request = shadowOf(shadowOf(dm).getRequest(id))
    ZipOutputStream(File(request.destination.path!!).apply { parentFile?.mkdirs() }.outputStream()).use { zip ->
        entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
    }
    request.status = status
    app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    shadowOf(Looper.getMainLooper()).idle()
}
