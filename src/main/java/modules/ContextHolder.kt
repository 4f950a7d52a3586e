package modules

import android.content.Context

/** The application context that the object graph hands to the objects it builds. */
class ContextHolder(val context: Context)
