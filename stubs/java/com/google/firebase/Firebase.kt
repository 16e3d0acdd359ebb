// Stand-in for Firebase's com.google.firebase.Firebase object (firebase-common): the receiver of the
// Kotlin extensions such as Firebase.remoteConfig.
package com.google.firebase

object Firebase
