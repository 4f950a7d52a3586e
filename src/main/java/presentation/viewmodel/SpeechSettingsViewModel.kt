package presentation.viewmodel

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.hearing.AppUtils
import com.algorithm.App
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.model.ModelExtractor
import app.speech.ModelLoader
import org.vosk.Model
import org.vosk.Recognizer
import speech.RecognitionStream
import speech.SpeechRecognizerController
import java.util.concurrent.Executors

/**
 * Font size and language model are kept in preferences. Expanded panel, language, font menus and speech
 * panel live only in memory and start false.
 */
class SpeechSettingsViewModel(
    val preferences: SharedPreferences,
    val recognizer: SpeechRecognizerController,
) : ViewModel() {

    val runningFlow = recognizer.isRunning

    val modelUnpackedFlow = recognizer.modelUnpacked

    val modelLoadedFlow = recognizer.isModelLoaded

    val panelExpanded = MutableStateFlow(false)

    val panelExpandedFlow = panelExpanded.asStateFlow()

    val languageMenuVisible = MutableStateFlow(false)

    val languageMenuVisibleFlow = languageMenuVisible.asStateFlow()

    val fontMenuVisible = MutableStateFlow(false)

    val fontMenuVisibleFlow = fontMenuVisible.asStateFlow()

    val fontSize = MutableStateFlow(preferences.getInt("sp_font_size", 20))

    val fontSizeFlow = fontSize.asStateFlow()

    val speechPanelVisible = MutableStateFlow(false)

    val speechPanelVisibleFlow = speechPanelVisible.asStateFlow()

    /**
     * Stops a running recognition and clears its results.
     */
    fun resetRecognizer() {
        // Does nothing unless recognition is running. Results are emptied before the source and
        // stream are stopped.
        if (runningFlow.value) {
            recognizer.clearResult()
            recognizer.stopSource()
            recognizer.closeStream()
            // This is the observer registered by loadModel(false). Without removing it,
            // observeForever keeps it attached.
            val observer = recognizer.stateObserver
            if (observer != null) {
                recognizer.audioSource.state.removeObserver(observer)
            }
            recognizer.running.value = false
        }
    }

    /**
     * Stores the chosen language model and loads it when it differs from the current one.
     */
    fun selectLanguageModel(id: Int) {
        val current = preferences.getString("sp_default_language_model", "model-en-15")
        // A null stored value falls back to the default name before ids are compared.
        if (id != AppUtils.getModelId(current ?: "model-en-15")) {
            val name = AppUtils.modelNamesById[id]
            // An id with no name in modelNames stores and loads nothing.
            if (name != null) {
                // apply() updates the in-memory preferences at once, so loadModel below already
                // reads the new name.
                preferences.edit().putString("sp_default_language_model", name).apply()
                // Reset first: loadModel does nothing while recognizer.isRunning is true.
                resetRecognizer()
                loadModel(false)
                modelChanged.value = true
            }
        }
    }

    fun toggleSpeechPanel() {
        speechPanelVisible.value = !speechPanelVisibleFlow.value
    }

    fun setFontMenuVisible(value: Boolean) {
        fontMenuVisible.value = value
    }

    fun setLanguageMenuVisible(value: Boolean) {
        languageMenuVisible.value = value
    }

    fun setFontSize(size: Int) {
        fontSize.value = size
        // Persisted, so the next instance starts from this size instead of the default 20.
        preferences.edit().putInt("sp_font_size", size).apply()
    }

    fun getDefaultLanguageModel(): String {
        return preferences.getString("sp_default_language_model", "model-en-15") ?: "model-en-15"
    }

    fun togglePanelExpanded() {
        panelExpanded.value = !panelExpandedFlow.value
    }

    /**
     * Recreates the recognition stream and starts the audio source again.
     */
    fun restartRecognizer() {
        recognizer.stopSource()
        recognizer.closeStream()
        // A fresh decoder and stream over the current model, both at the controller's sample rate.
        val decoder = Recognizer(recognizer.model, SpeechRecognizerController.sampleRate())
        recognizer.stream = RecognitionStream(decoder, SpeechRecognizerController.sampleRate(), recognizer.resultListener)
        val callback = recognizer.AudioCallback()
        val audioSource = recognizer.audioSource
        audioSource.setCallback(callback)
        // The tick count restarts at 0 before the tick runnable is posted and the source is
        // started.
        recognizer.elapsedSeconds = 0
        recognizer.mainHandler.post(recognizer.elapsedTimeUpdater)
        audioSource.start()
    }

    /**
     * Loads the stored language model on a background thread unless recognition is running.
     * The audio source state is observed only when the flag is false.
     */
    fun loadModel(skipStateObserver: Boolean) {
        val model = preferences.getString("sp_default_language_model", "model-en-15") ?: "model-en-15"
        // The whole load, including observer registration, is skipped while recognition runs.
        if (!recognizer.isRunning.value) {
            if (!skipStateObserver) {
                // Kept in stateObserver so resetRecognizer can remove it later.
                recognizer.stateObserver?.let { recognizer.audioSource.state.removeObserver(it) }
                recognizer.stateObserver = Observer { recognizer.onSourceStateChanged(it) }
                recognizer.audioSource.state.observeForever(recognizer.stateObserver!!)
            }
            // The default model uses the LoadModelTask form with no model name or progress
            // callback. Any other name passes the name and downloadModel.
            if (model == "model-en-15") {
                val context = App.context
                val executor = Executors.newSingleThreadExecutor()
                val handler = Handler(Looper.getMainLooper())
                executor.execute(
                    ModelLoader(context, handler, recognizer::onModelLoaded, recognizer::onModelError)
                )
                // The load runs to its end; the executor's thread then ends.
                executor.shutdown()
            } else {
                val context = App.context
                val executor = Executors.newSingleThreadExecutor()
                val handler = Handler(Looper.getMainLooper())
                executor.execute(
                    ModelLoader(
                        model,
                        handler,
                        context,
                        recognizer::downloadModel,
                        recognizer::onModelLoaded,
                        recognizer::onModelError,
                    )
                )
                executor.shutdown()
            }
        }
    }


    // The hearing-aid screen's speech panel reads the same state under these names.
    val speechPanelOpen get() = speechPanelVisibleFlow
    /** The panel's model is loading (or downloading): listening has not started with it yet. */
    val isLoading = MutableStateFlow(false)
    val modelUnpacked get() = modelUnpackedFlow
    val recognizedTexts get() = recognizer.recognitionResults
    val speechEngine get() = recognizer
    val modelChanged = MutableStateFlow(false)

    fun setModelChanged(changed: Boolean) {
        modelChanged.value = changed
    }

    fun selectedModelName() = getDefaultLanguageModel()

    /** Opens the panel and loads the chosen model; listening starts once it is loaded, bundled or downloaded. */
    fun startRecognition() {
        speechPanelVisible.value = true
        if (!recognizer.isRunning.value) {
            // Observed as loadModel(false) does, so that closing the panel stops listening.
            recognizer.stateObserver?.let { recognizer.audioSource.state.removeObserver(it) }
            recognizer.stateObserver = Observer { recognizer.onSourceStateChanged(it) }
            recognizer.audioSource.state.observeForever(recognizer.stateObserver!!)
            resumeProcessing()
        }
    }

    /** Stops listening and closes the panel. */
    fun stopRecognition() {
        resetRecognizer()
        speechPanelVisible.value = false
    }

    /**
     * Loads the chosen model as loadModel does (the bundled one unpacked, another downloaded when missing; its
     * unpacking sets modelUnpacked, which resumes here) and starts listening with it.
     */
    fun resumeProcessing() {
        isLoading.value = true
        val loaded = ModelExtractor.Callback<Model> { recognizer.onModelLoaded(it); restartRecognizer(); isLoading.value = false }
        val model = getDefaultLanguageModel()
        val handler = Handler(Looper.getMainLooper())
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(
            if (model == "model-en-15") ModelLoader(App.context, handler, loaded, recognizer::onModelError)
            else ModelLoader(model, handler, App.context, recognizer::downloadModel, loaded, recognizer::onModelError)
        )
        executor.shutdown()
    }

    fun resetTranscript() = recognizer.clearResult()
}
