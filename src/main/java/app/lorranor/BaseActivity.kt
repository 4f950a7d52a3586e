package app.lorranor

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of LorranorActivity: an AppCompat activity, so the tinnitus pages can show appcompat
 * dialogs (its theme descends from Theme.AppCompat).
 */
abstract class BaseActivity : AppCompatActivity()
