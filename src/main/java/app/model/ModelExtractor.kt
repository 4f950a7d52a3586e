package app.model

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Copies a model bundled in the app's assets to external storage, where a model can be loaded from a
 * path. A copy whose "uuid" file matches the bundled one is kept as it is.
 */
object ModelExtractor {

    /** Receives the result of a background task on the handler's thread. */
    fun interface Callback<R> {
        fun onComplete(result: R)
    }

    /**
     * Copies the asset folder [sourcePath] to <external files>/[targetPath]/[sourcePath] and returns that
     * folder's path. The uuid file is copied last, so an interrupted copy is made again next time.
     */
    @Throws(IOException::class)
    fun extract(context: Context, sourcePath: String, targetPath: String): String {
        val assets = context.assets
        val targetDir = File(context.getExternalFilesDir(null), targetPath)
        val modelDir = File(targetDir, sourcePath)
        val sourceUuid = assets.open("$sourcePath/uuid").bufferedReader().use { it.readLine() }
        val targetUuid = File(modelDir, "uuid").takeIf { it.isFile }?.bufferedReader()?.use { it.readLine() }
        if (sourceUuid != targetUuid) {
            modelDir.deleteRecursively()
            copyAssets(assets, sourcePath, targetDir, "$sourcePath/uuid")
            copyFile(assets, "$sourcePath/uuid", targetDir)
        }
        return modelDir.absolutePath
    }

    private fun copyAssets(assets: AssetManager, path: String, targetDir: File, skip: String) {
        val children = assets.list(path).orEmpty()
        if (children.isEmpty()) {
            if (path != skip) copyFile(assets, path, targetDir)
        } else {
            File(targetDir, path).mkdirs()
            for (child in children) copyAssets(assets, "$path/$child", targetDir, skip)
        }
    }

    private fun copyFile(assets: AssetManager, path: String, targetDir: File) {
        assets.open(path).use { input ->
            FileOutputStream(File(targetDir, path)).use { input.copyTo(it) }
        }
    }
}
