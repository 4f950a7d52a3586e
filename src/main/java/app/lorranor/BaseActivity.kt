package app.lorranor

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.di.BaseApplication

/**
 * Base of LorranorActivity: an AppCompat activity, so the tinnitus pages can show appcompat
 * dialogs (its theme descends from Theme.AppCompat). Its pages' view models come from the app's
 * object graph.
 */
abstract class BaseActivity : AppCompatActivity() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as BaseApplication).component.createFactory()
}
