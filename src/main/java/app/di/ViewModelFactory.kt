/*
 * Looks up the requested class in a when over exact class objects. For the matched class it builds
 * the view model from AppComponent's providers, calling each provider's get() anew on every
 * create. TestStateHolder, ToneTestSequencer and ProfileDaoHolder are built fresh for each view
 * model. A class with no branch throws.
 */
package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.recording.ToneTestSequencer
import app.recording.TestStateHolder
import app.storage.ProfileDaoHolder
import presentation.viewmodel.AudioEffectsViewModel
import presentation.viewmodel.AudioProcessingViewModel
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.EffectsViewModel
import presentation.viewmodel.HearingAidViewModel
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.PlayerViewModel
import presentation.viewmodel.RecorderViewModel
import presentation.viewmodel.QuickTestViewModel
import presentation.viewmodel.SpeechSettingsViewModel

/** Builds every view model of the app from the object graph's shared bindings. */
class ViewModelFactory(private val component: AppComponent) : ViewModelProvider.Factory {
    /**
     * The cast holds because each branch builds the very class it matched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = with(component) {
        // Matching is by class equality, so a subclass of a listed view model falls through to the
        // exception.
        when (modelClass) {
            MainViewModel::class.java -> MainViewModel(
                sharedPreferencesProvider.get(), appStateManagerProvider.get(),
                ProfileDaoHolder(profileDaoProvider.get()), audioEffectsManagerProvider.get(),
                mediaManagerFactory.get(), remoteConfigProvider.get(), speechRecognizerControllerProvider.get()
            )
            BillingViewModel::class.java -> BillingViewModel(settingsStoreProvider.get(), billingSystemProvider.get())
            RecorderViewModel::class.java -> RecorderViewModel(
                mediaManagerFactory.get(), recordStorageProvider.get(), recordPlayerProvider.get()
            )
            PlayerViewModel::class.java -> PlayerViewModel(
                mediaManagerFactory.get(), recordPlayerProvider.get(), audioEffectsManagerProvider.get()
            )
            AudioEffectsViewModel::class.java -> AudioEffectsViewModel(audioEffectsManagerProvider.get())
            AudioProcessingViewModel::class.java ->
                AudioProcessingViewModel(audioEffectsManagerProvider.get(), mediaManagerFactory.get())
            // EffectsViewModel gets its own new TestStateHolder, so no test state is shared with
            // other view models.
            EffectsViewModel::class.java -> EffectsViewModel(
                TestStateHolder(), audioSettingsManagerProvider.get(), mediaManagerFactory.get(),
                audioRouteManagerProvider.get()
            )
            HearingAidViewModel::class.java -> HearingAidViewModel(
                appStateManagerProvider.get(), audioEffectsManagerProvider.get(), mediaManagerFactory.get(),
                audioRouteManagerProvider.get(), audioSettingsManagerProvider.get()
            )
            // Each QuickTestViewModel gets a new ToneTestSequencer, so test progress starts over
            // with every instance.
            QuickTestViewModel::class.java -> QuickTestViewModel(
                ToneTestSequencer(), audioSettingsManagerProvider.get(), mediaManagerFactory.get(),
                audioRouteManagerProvider.get()
            )
            SpeechSettingsViewModel::class.java ->
                SpeechSettingsViewModel(sharedPreferencesProvider.get(), speechRecognizerControllerProvider.get())
            else -> throw IllegalArgumentException("No view model ${modelClass.name} in the object graph")
        } as T
    }
}
