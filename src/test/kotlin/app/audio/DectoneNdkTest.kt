package app.audio

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.profile.AppStateController
import app.profile.ProfileState
import app.profile.ProfileType
import audio.AudioRouteManager
import audio2.AudioEffectsManager
import audio2.HeadsetVolumeTracker
import audio2.SystemVolumeMonitor
import com.algorithm.hearmoon.db.HearmoonDataBase
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DectoneNdkTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    // Built from the same collaborators as AppComponent's binding 6.
    private fun engine(): DectoneNdk {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val db = Room.databaseBuilder(context, HearmoonDataBase::class.java, "hearmoon_data_base").build()
        val prefs = context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
        val effects = AudioEffectsManager(context, scope, db.dao(), prefs)
        val routes = AudioRouteManager(context, effects)
        return DectoneNdk(context, AppStateController(), effects, routes, HeadsetVolumeTracker(context, routes), SystemVolumeMonitor(context))
    }

    @Test
    fun startsOnItsRecordPathAndRecordsThere() {
        val ndk = engine()
        val path = File(context.filesDir, "temp_record").absolutePath
        assertFalse(ndk.isInitialized)
        ndk.setPath(path)
        assertTrue(ndk.isInitialized)

        assertTrue(ndk.startRecordToBuffer() && ndk.routeRecordToFile())
        Thread.sleep(300)
        val duration = ndk.getCurrentTick().duration
        assertTrue("recorded $duration ms", duration > 0)
        assertTrue(ndk.pauseRecorder())
        assertEquals(path, ndk.saveRecord())
        // 16-bit mono WAV: a 44-byte header and two bytes per captured sample
        assertTrue(File(path).length() > 44)
        assertEquals(ndk.getAllAmplitudes()!!.size, ndk.getLastAmplitudes(ndk.getAllAmplitudes()!!.size).size)
    }

    @Test
    fun stoppingTurnsTheAidOffAndTellsTheService() {
        val ndk = engine()
        ndk.reset()
        assertTrue(ndk.bridge.nativeSetPetralexOn(true))
        ndk.onStarted()
        ndk.appState.state.value = ProfileState.ProfileOn(ndk.profileType())

        ndk.stopProcessing()
        assertFalse(ndk.isRunning.value)
        assertFalse(ndk.bridge.nativePetralexIsOn())
        assertEquals(ProfileState.ProfileOff(ProfileType.Default), ndk.appState.state.value)
        val sent = shadowOf(context as android.app.Application).broadcastIntents.single { it.action == "action_stop_app_service" }
        assertEquals(3, sent.getIntExtra("service_key_command", 0))
    }
}
