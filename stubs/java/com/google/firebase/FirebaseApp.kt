// Stand-in for Firebase's app object (com.google.firebase:firebase-common is not served here): only the
// members the app calls. It keeps the application context for the remote-config stand-in.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        @Volatile
        private var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            FirebaseApp(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance(): FirebaseApp =
            checkNotNull(instance) { "FirebaseApp is not initialized: call initializeApp first" }
    }
}
