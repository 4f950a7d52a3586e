/*
 * Wires the app's object graph by hand: each Provider field is tied to a numeric id, and
 * ComponentProvider.get builds the object for that id, pulling its dependencies from the other
 * fields. The application context comes from applicationContextModule and is null-checked before
 * each use. configure installs a map-based worker factory on the app whose only entry builds
 * UnzipWorker, and createFactory hands this component to ViewModelFactory. initialize does
 * nothing.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import androidx.work.WorkerParameters
import app.audio.DectoneController
import app.audio.DectoneNdk
import app.audio3.RecordingController
import app.audio3.PetralexProcessor
import androidx.room.Room
import app.profile.AppStateController
import app.speech.RecognizerDownloader
import app.storage.RecordStorage
import audio.AudioRouteManager
import audio2.AudioEffectsManager
import audio2.HeadsetVolumeTracker
import audio2.SystemVolumeMonitor
import billing.system.BillingClientBuilder
import billing.system.BillingSystem
import com.algorithm.App
import com.algorithm.hearmoon.data.recognizer.downloader.UnzipWorker
import com.algorithm.hearmoon.db.HearmoonDataBase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.internal.Preconditions
import dagger.internal.Provider
import dagger.internal.SingleCheck
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import modules.ContextHolder
import payments.BillingController
import player.RecordPlayer
import app.profile2.ProfileDao
import purchases.BillingRepository
import recorder.Recorder
import records.RecordsMetaDao
import records.RecordsMetaDaoImpl
import app.repository.RecordRepository
import settings.SettingsStore
import speech.SpeechRecognizerController
import unnamed.ComponentProviders
import work.ChildWorkerFactory
import work.MapWorkerFactory

class AppComponent(
    val applicationContextModule: ContextHolder
) : AppGraph() {

    /**
     * The number passed to each create call matches a branch of ComponentProvider.get, for example
     * 1 for the preferences file named hearmoon_preferences.
     */
    val sharedPreferencesProvider: Provider<SharedPreferences> = ComponentProviders.create(this, 1)

    val remoteConfigProvider: Provider<FirebaseRemoteConfig> = ComponentProviders.create(this, 21)

    val audioRouteManagerProvider: Provider<AudioRouteManager> = ComponentProviders.create(this, 11)

    val headsetWatcherProvider: Provider<HeadsetVolumeTracker> = ComponentProviders.create(this, 12)

    val appStateManagerProvider: Provider<AppStateController> = ComponentProviders.create(this, 7)

    val databaseProvider: Provider<HearmoonDataBase> = ComponentProviders.create(this, 10)

    val profileDaoProvider: Provider<ProfileDao> = ComponentProviders.create(this, 9)

    val dectoneNdkFactory: Provider<DectoneNdk> = ComponentProviders.create(this, 6)

    val recordStorageProvider: Provider<RecordRepository> = ComponentProviders.create(this, 14)

    val speechRecognizerControllerProvider: Provider<SpeechRecognizerController> = ComponentProviders.create(this, 2)

    val mediaManagerFactory: Provider<DectoneController> = ComponentProviders.create(this, 4)

    val recorderFactory: Provider<Recorder> = ComponentProviders.create(this, 3)

    val audioEffectsManagerProvider: Provider<AudioEffectsManager> = ComponentProviders.create(this, 8)

    val audioSettingsManagerProvider: Provider<SystemVolumeMonitor> = ComponentProviders.create(this, 13)

    val recordsMetaDaoProvider: Provider<RecordsMetaDao> = ComponentProviders.create(this, 15)

    val recordPlayerProvider: Provider<RecordPlayer> = ComponentProviders.create(this, 16)

    val recognizerDownloaderFactory: Provider<RecognizerDownloader> = ComponentProviders.create(this, 18)

    val recordingPipelineProvider: Provider<PetralexProcessor> = ComponentProviders.create(this, 17)

    val applicationCoroutineScopeProvider: Provider<CoroutineScope> = ComponentProviders.create(this, 5)

    /**
     * This field wraps ComponentProvider directly in SingleCheck, so the ChildWorkerFactory from
     * id 0 is created once and then reused; the workers it makes are still new on each create
     * call.
     */
    val unzipWorkerFactoryProvider: Provider<Any> =
        SingleCheck.provider(ComponentProvider<Any>(this, 0))

    val settingsStoreProvider: Provider<BillingRepository> = ComponentProviders.create(this, 19)

    val billingSystemProvider: Provider<BillingController> = ComponentProviders.create(this, 20)

    override fun initialize() {}

    override fun configure(app: App) {
        // The key is UnzipWorker's fully qualified class name written as a literal string, so it
        // must be kept in step if that class is renamed or moved.
        app.workerFactory = MapWorkerFactory(
            mapOf(
                "com.algorithm.hearmoon.data.recognizer.downloader.UnzipWorker" to unzipWorkerFactoryProvider
            )
        )
    }

    override fun createFactory(): ViewModelFactory = ViewModelFactory(this)

    // Builds the binding selected by [id].
    class ComponentProvider<T : Any>(
        val appComponent: AppComponent,
        val id: Int
    ) : Provider<T> {

        // get keeps no cache of its own: each call runs its branch again, except that id 3 reuses
        // the recorder stored on the controller and id 21 returns FirebaseRemoteConfig's shared
        // instance. Requests fan out; for example, id 2 asks for ids 3 and 18, id 3 asks for id 4,
        // and id 4 asks for ids 5, 6, 8, 13, 11, 14 and 16.
        override fun get(): T {
            return when (id) {
                // The preferences and speech controller are fetched inside create, so each new
                // UnzipWorker asks the providers again rather than holding values captured when
                // this factory was built.
                0 -> object : ChildWorkerFactory {
                    override fun create(context: Context, parameters: WorkerParameters): UnzipWorker {
                        return UnzipWorker(
                            context,
                            parameters,
                            appComponent.sharedPreferencesProvider.get(),
                            appComponent.speechRecognizerControllerProvider.get()
                        )
                    }
                } as T
                1 -> {
                    val context = appComponent.applicationContextModule.context
                    // checkNotNullFromProvides throws if the context is null, so this branch fails
                    // at once instead of passing null into getSharedPreferences.
                    Preconditions.checkNotNullFromProvides(context)
                    context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE) as T
                }
                // Building this pulls in the recorder through id 3, which in turn builds the whole
                // DectoneController graph from id 4.
                2 -> SpeechRecognizerController(
                    audioSource = appComponent.recorderFactory.get(),
                    recognizerDownloader = appComponent.recognizerDownloaderFactory.get()
                ) as T
                3 -> {
                    // The speech recorder is stored on the media manager, so every request returns
                    // that manager's Recorder.
                    val mediaManager = appComponent.mediaManagerFactory.get()
                    // The recorder is created once per media manager.
                    synchronized(mediaManager) {
                        // The null check and the assignment sit under the same lock, so two
                        // threads asking at once both get the same Recorder built on the
                        // controller's own dectoneNdk().
                        if (mediaManager.continuousRecorder == null) {
                            mediaManager.continuousRecorder = Recorder(mediaManager.dectoneNdk())
                        }
                        mediaManager.continuousRecorder!!
                    } as T
                }
                4 -> {
                    val context = appComponent.applicationContextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    // Each constructor argument is fetched from its provider at this moment, so
                    // creating the controller also triggers the engine (id 6), effects (id 8),
                    // volume (id 13), routing (id 11), storage (id 14) and player (id 16)
                    // branches.
                    DectoneController(
                        context = context,
                        scope = appComponent.applicationCoroutineScopeProvider.get(),
                        engine = appComponent.dectoneNdkFactory.get(),
                        settings = appComponent.audioEffectsManagerProvider.get(),
                        volumeState = appComponent.audioSettingsManagerProvider.get(),
                        audioDevices = appComponent.audioRouteManagerProvider.get(),
                        paths = appComponent.recordStorageProvider.get(),
                        recordPlayer = appComponent.recordPlayerProvider.get()
                    ) as T
                }
                // With a SupervisorJob, a failing child coroutine does not cancel its siblings or
                // the scope, and launched work runs on the IO dispatcher unless told otherwise.
                5 -> CoroutineScope(SupervisorJob() + Dispatchers.IO) as T
                6 -> {
                    val context = appComponent.applicationContextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    // The engine asks for several of the same providers as the controller in id 4
                    // (effects, routes, volume settings), plus app state (id 7) and the headset
                    // tracker (id 12).
                    DectoneNdk(
                        context = context,
                        appState = appComponent.appStateManagerProvider.get(),
                        audioEffectsManager = appComponent.audioEffectsManagerProvider.get(),
                        audioRoutes = appComponent.audioRouteManagerProvider.get(),
                        audioSystem = appComponent.headsetWatcherProvider.get(),
                        audioSettings = appComponent.audioSettingsManagerProvider.get()
                    ) as T
                }
                7 -> AppStateController() as T
                8 -> {
                    val context = appComponent.applicationContextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    AudioEffectsManager(
                        context = context,
                        scope = appComponent.applicationCoroutineScopeProvider.get(),
                        profileRepository = appComponent.profileDaoProvider.get(),
                        prefs = appComponent.sharedPreferencesProvider.get()
                    ) as T
                }
                9 -> {
                    // Getting the DAO first builds the database through id 10; a null result from
                    // dao() is rejected by the check below.
                    val dao = appComponent.databaseProvider.get().dao()
                    Preconditions.checkNotNullFromProvides(dao)
                    dao as T
                }
                10 -> {
                    val context = appComponent.applicationContextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    // The database file name is fixed here; changing it would open a different,
                    // empty database rather than the existing one.
                    Room.databaseBuilder(
                        context = context,
                        klass = HearmoonDataBase::class.java,
                        name = "hearmoon_data_base"
                    ).build() as T
                }
                11 -> {
                    val context = appComponent.applicationContextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    // The effects manager from id 8 is passed in as the routing dependency, so
                    // building routes also builds id 8 and, through it, ids 5, 9 and 1.
                    AudioRouteManager(
                        context = context,
                        routing = appComponent.audioEffectsManagerProvider.get()
                    ) as T
                }
                12 -> {
                    val context = appComponent.applicationContextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    // The tracker depends on the route manager, so this chain reaches id 11 and
                    // then id 8.
                    HeadsetVolumeTracker(
                        context = context,
                        routeManager = appComponent.audioRouteManagerProvider.get()
                    ) as T
                }
                13 -> {
                    val context = appComponent.applicationContextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    SystemVolumeMonitor(context = context) as T
                }
                // Id 14 builds a RecordStorage and hands it out as RecordRepository.
                14 -> RecordStorage(recordsDao = appComponent.recordsMetaDaoProvider.get()) as T
                // The DAO implementation takes no arguments and does not depend on the Room
                // database from id 10.
                15 -> RecordsMetaDaoImpl() as T
                // Id 16 builds a RecordingController on top of the processor from id 17.
                16 -> RecordingController(processor = appComponent.recordingPipelineProvider.get()) as T
                // The processor shares its three dependencies with DectoneNdk and
                // DectoneController, fetching them from the same providers (ids 8, 13 and 6).
                17 -> PetralexProcessor(
                    settings = appComponent.audioEffectsManagerProvider.get(),
                    volumeSettings = appComponent.audioSettingsManagerProvider.get(),
                    nativeBridge = appComponent.dectoneNdkFactory.get()
                ) as T
                18 -> {
                    val context = appComponent.applicationContextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    RecognizerDownloader(
                        context = context,
                        sharedPreferences = appComponent.sharedPreferencesProvider.get()
                    ) as T
                }
                // The store reads from the same preferences provider as ids 0, 8 and 18.
                19 -> SettingsStore(appComponent.sharedPreferencesProvider.get()) as T
                20 -> {
                    val context = appComponent.applicationContextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    // A new BillingClientBuilder is constructed on each call, while the context,
                    // scope and purchase store come from the graph.
                    BillingSystem(
                        context = context,
                        scope = appComponent.applicationCoroutineScopeProvider.get(),
                        purchaseRepository = appComponent.settingsStoreProvider.get(),
                        productConfig = BillingClientBuilder()
                    ) as T
                }
                // getInstance returns the remote config tied to the default Firebase app, so
                // repeated calls yield the same object.
                21 -> FirebaseRemoteConfig.getInstance() as T
                else -> throw AssertionError(id)
            }
        }
    }
}
