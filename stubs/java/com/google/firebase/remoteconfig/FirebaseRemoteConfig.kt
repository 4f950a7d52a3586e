// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served here): only the
// members the app calls. Values come from the defaults XML resource the app sets; there is no server, so
// a fetch keeps the defaults.
package com.google.firebase.remoteconfig

import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val app: FirebaseApp) {
    private val values = HashMap<String, String>()

    /** No server can be reached: the settings have no fetch to govern. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {}

    /** Reads `<defaultsMap><entry><key/><value/></entry>...</defaultsMap>` from an XML resource. */
    fun setDefaultsAsync(resourceId: Int) {
        val parser = app.applicationContext.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        val defaults = HashMap<String, String>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { defaults[it] = parser.text.trim() }
                }
            }
        }
        parser.close()
        synchronized(values) { values.putAll(defaults) }
    }

    /** No server can be reached: the active values stay the defaults. */
    fun fetchAndActivate() {}

    fun getValue(key: String) = FirebaseRemoteConfigValue(synchronized(values) { values[key] } ?: "")

    fun getBoolean(key: String): Boolean = getValue(key).asBoolean()

    fun getLong(key: String): Long = getValue(key).asLong()

    companion object {
        @Volatile
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig =
            instance ?: synchronized(this) { instance ?: FirebaseRemoteConfig(FirebaseApp.getInstance()).also { instance = it } }
    }
}
