package app.di

import android.app.Application
import com.algorithm.App
import modules.ContextHolder

/** Builds the object graph before the app's own start runs, and joins it to the app. */
open class BaseApplication : Application() {
    lateinit var component: AppComponent

    override fun onCreate() {
        component = AppComponent(ContextHolder(this))
        component.initialize()
        component.configure(this as App)
        super.onCreate()
    }
}
