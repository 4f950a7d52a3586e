package unnamed

import app.di.AppComponent
import dagger.internal.DoubleCheck
import dagger.internal.Provider

object ComponentProviders {
    /** The binding [id] of [component], built on the first get and shared from then on. */
    @JvmStatic
    fun <T : Any> create(component: AppComponent, id: Int): Provider<T> =
        DoubleCheck.provider(AppComponent.ComponentProvider<T>(component, id))
}
