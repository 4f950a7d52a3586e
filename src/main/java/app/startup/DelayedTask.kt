package app.startup

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.events.PickerKt
import app.recorder.RecorderActionBar
import app.scheduling.TimeoutScheduler
import app.tasks.ProfileInstallTask
import h2.x_2
import java.util.Random
import t7.v_2
import u7.h

// Runs one of several deferred actions, selected by [what].
class DelayedTask(val what: Int, val target: Any?, val argument: Any?) : Runnable {

    override fun run() {
        // Each branch casts target and argument to its own types, so a mismatched pairing throws
        // ClassCastException.
        when (what) {
            1 -> {
                val context = target as ProfileInstallerInitializer
                val diagnosticsWriteResultCode = argument as Context
                // API 28 and later build the main-thread handler through the helper; older
                // releases use a plain Handler.
                val mainThreadHandler = if (Build.VERSION.SDK_INT >= 28) ProfileInstallerInitializer.b_2.a(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
                // nextInt(1000) gives 0 to 999, so the delay falls between 5000 and 5999 ms.
                mainThreadHandler.postDelayed(ProfileInstallTask(diagnosticsWriteResultCode, 7), (Random().nextInt(Math.max(1000, 1)) + 5000).toLong())
            }
            2 -> {
                val scheduler = target as TimeoutScheduler
                val handle = argument as x_2
                scheduler.listener.onTimeout(handle, 3)
            }
            3 -> {
                val responseActions = target as List<PickerKt>
                val recorderActionBar = argument as RecorderActionBar
                for (it in responseActions) {
                    it.onEvent(recorderActionBar.state)
                }
            }
            4 -> {
                val constraintTrackingWorker = target as ConstraintTrackingWorker
                val innerFuture = argument as n7.a_2
                // The check and the completion run under one lock, so they never interleave with
                // other code holding it.
                synchronized(constraintTrackingWorker.j) {
                    if (constraintTrackingWorker.k) constraintTrackingWorker.future.i(androidx.work.d_2.a_2.b_2()) else constraintTrackingWorker.future.k(innerFuture)
                }
            }
            5 -> {
                val serviceProviderBase = target as v_2<*>
                val result = argument as c8.a_2
                // check throws IllegalStateException on failure, rejecting a second provide call.
                check(serviceProviderBase.b == v_2.d) { "provide() can be called only once." }
                synchronized(serviceProviderBase) {
                    val listenerList = serviceProviderBase.a
                    serviceProviderBase.a = null
                    serviceProviderBase.b = result
                }
            }
            6 -> {
                val eventTask = target as Runnable
                val exceptionHandler = argument as h.b_2
                try {
                    // The handler sees the exception first, then it is rethrown so the caller
                    // still fails.
                    eventTask.run()
                } catch (eventTaskException: Exception) {
                    (exceptionHandler as h.a).a(eventTaskException)
                    throw eventTaskException
                }
            }

            else -> {
                // Every other value of what, including 0, lands here.
                val customScopeHolder = target as ka.c_2.a_2
                val key = argument as String
                customScopeHolder.g.e(key)
            }
        }
    }
}
