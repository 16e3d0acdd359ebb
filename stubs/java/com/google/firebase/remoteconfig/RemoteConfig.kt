// Stand-in for Firebase Remote Config's Kotlin extensions (firebase-config, not served):
// Firebase.remoteConfig and remoteConfigSettings { ... }.
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

/** The FirebaseRemoteConfig stand-in's single instance. */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

/** Builds settings with the given builder block, e.g. remoteConfigSettings { minimumFetchIntervalInSeconds = 0 }. */
fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings {
    val builder = FirebaseRemoteConfigSettings.Builder()
    builder.init()
    return builder.build()
}
