package files

import com.google.android.gms.internal.play_billing.k2_2
import java.io.File
import text.StringSearch

internal open class FileNames : k2_2() {
    companion object {

        @JvmStatic
        fun nameWithoutExtension(file: File): String {
            val name = file.name
            // If no dot is found (-1), the whole name is returned unchanged.
            val lastIndex = StringSearch.lastIndexOf(name, ".", 6)
            return if (lastIndex != -1) name.substring(0, lastIndex) else name
        }

    }
}
