/*
 * Packs either of two model-loading jobs into one Runnable whose run method does the slow work on
 * its own thread and posts the outcome through a Handler. Both constructors fill the same private
 * fields, and run casts the Any-typed slots back to callbacks according to mode.
 */
package app.speech

import android.content.Context
import android.os.Handler
import app.hearing.AppUtils
import app.model.ModelExtractor
import java.io.File
import java.io.IOException
import org.vosk.Model

/**
 * Loads a Vosk model off the caller's thread and reports the result through [callbackHandler].
 * Mode 1 extracts the bundled model before loading it; mode 0 loads an already present model file.
 */
class ModelLoader private constructor(
    val mode: Int,
    val ctx: Context,
    val assetName: String,
    val targetDir: Any,
    val callbackHandler: Handler,
    val onSuccess: Any,
    val onError: Any
) : Runnable {

    /**
     * Fixes the asset name and destination, so this form always runs the extract branch.
     */
    constructor(
        ctx: Context,
        callbackHandler: Handler,
        onSuccess: ModelExtractor.Callback<Model>,
        onError: ModelExtractor.Callback<IOException>
    ) : this(1, ctx, "model-en", "model", callbackHandler, onSuccess, onError)

    /**
     * Mode 0 reuses slots: targetDir carries onModelLoaded, onSuccess carries onError and onError
     * carries onModelMissing.
     */
    constructor(
        assetName: String,
        handler: Handler,
        ctx: Context,
        onModelMissing: ModelExtractor.Callback<String>,
        onModelLoaded: ModelExtractor.Callback<Model>,
        onError: ModelExtractor.Callback<IOException>
    ) : this(0, ctx, assetName, onModelLoaded, handler, onError, onModelMissing)

    override fun run() {
        when (mode) {
            0 -> {
                // These casts undo the slot reshuffle made by the asset-name constructor, so
                // changing either side alone breaks them.
                val onModelLoaded = targetDir as ModelExtractor.Callback<Model>
                val onModelMissing = this.onError as ModelExtractor.Callback<String>
                val onError = onSuccess as ModelExtractor.Callback<IOException>
                try {
                    val modelDir = AppUtils.getModelDir(ctx)
                    val modelFile = File(modelDir, assetName)
                    // The Model is built here on the calling thread, and only when the file
                    // exists; otherwise the missing callback receives the asset name.
                    val task = if (modelFile.exists()) {
                        val loadedModel = Model(modelFile.absolutePath)
                        Runnable { onModelLoaded.onComplete(loadedModel) }
                    } else {
                        Runnable { onModelMissing.onComplete(assetName) }
                    }
                    // Posting makes every callback run on the Handler's thread, not on the thread
                    // executing run.
                    callbackHandler.post(task)
                } catch (e: IOException) {
                    callbackHandler.post { onError.onComplete(e) }
                }
            }
            else -> {
                // Any mode other than 0 extracts first, then builds the Model from the path that
                // extract returns.
                val dest = targetDir as String
                val onSuccess = this.onSuccess as ModelExtractor.Callback<Model>
                val onError = this.onError as ModelExtractor.Callback<IOException>
                try {
                    val extractedPath = ModelExtractor.extract(ctx, assetName, dest)
                    val extractedModel = Model(extractedPath)
                    callbackHandler.post { onSuccess.onComplete(extractedModel) }
                } catch (e: IOException) {
                    callbackHandler.post { onError.onComplete(e) }
                }
            }
        }
    }
}
