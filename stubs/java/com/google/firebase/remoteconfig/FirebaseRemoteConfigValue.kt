// Stand-in for a Firebase Remote Config value (firebase-config is not served here): the value of a key
// read from the defaults resource, converted on request.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue internal constructor(private val value: String) {
    fun asLong(): Long = value.toLongOrNull() ?: 0L

    fun asBoolean(): Boolean = value.equals("true", ignoreCase = true) || value == "1"
}
