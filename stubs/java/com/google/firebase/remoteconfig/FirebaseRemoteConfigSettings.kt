// Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config is not served here):
// only the members the app calls. There is no server to fetch from, so the fetch interval is not kept.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}
