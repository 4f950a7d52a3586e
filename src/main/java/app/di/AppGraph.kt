package app.di

import com.algorithm.App

/** The application's object graph as the app sees it: set up once, configures the app, supplies view models. */
abstract class AppGraph {
    abstract fun initialize()

    abstract fun configure(app: App)

    abstract fun createFactory(): ViewModelFactory
}
