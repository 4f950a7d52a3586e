/*
 * Sets up the application process: onCreate stores the instance for static access, starts Firebase
 * Remote Config, and registers the low-importance notification channel that background work posts
 * to. The companion and AppContextProvider return that stored instance or its application context
 * under several names, so they only work after onCreate has run. WorkManager gets its
 * configuration from this class, which builds it around the injected workerFactory.
 */
package com.algorithm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.work.Configuration
import app.di.BaseApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.media.hearmoon.R
import work.MapWorkerFactory

class App : BaseApplication(), Configuration.Provider {

    companion object {

        /**
         * Assigned in onCreate; reading any accessor below before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: App

        // The instance is read under these names across the app.
        @get:JvmName("instanceValue")
        val instance: App get() = INSTANCE

        fun getInstance(): App = INSTANCE

        fun getAppInstance(): App = INSTANCE

        val context: Context get() = INSTANCE.applicationContext

        fun appContext(): Context = INSTANCE.applicationContext
    }

    class AppContextProvider {

        companion object {
        fun getContext(): Context = INSTANCE.applicationContext
    }}

    /**
     * Must be assigned before WorkManager reads workManagerConfiguration, because the getter
     * dereferences it.
     */
    lateinit var workerFactory: MapWorkerFactory

    /**
     * A new Configuration is built on every read, always wrapping the current workerFactory.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()

        INSTANCE = this

        FirebaseApp.initializeApp(this)
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A zero minimum fetch interval lets each fetch go to the backend instead of reusing
        // cached values.
        val configSettings =
            FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // These calls are asynchronous and nothing waits on them, so fetched values may become
        // active only after onCreate returns.
        firebaseRemoteConfig.fetchAndActivate()

        // UnzipWorker builds its notifications with this same channel id, so the two strings must
        // stay in sync.
        val channel = NotificationChannel(
            "hearmoon_notification_id",
            "hearmoon_notification_name",
            NotificationManager.IMPORTANCE_LOW
        )
        val notificationManager =
            getSystemService(NotificationManager::class.java) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}
