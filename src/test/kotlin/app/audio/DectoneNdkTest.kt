package app.audio

import androidx.test.core.app.ApplicationProvider
import app.profile.ProfileState
import app.profile.ProfileType
import com.algorithm.App
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DectoneNdkTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    private fun engine(): DectoneNdk = app.component.dectoneNdkFactory.get()

    @Test
    fun startsOnItsRecordPathAndRecordsThere() {
        val ndk = engine()
        val path = File(app.filesDir, "temp_record").absolutePath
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
        val sent = shadowOf(app).broadcastIntents.single { it.action == "action_stop_app_service" }
        assertEquals(3, sent.getIntExtra("service_key_command", 0))
    }
}
