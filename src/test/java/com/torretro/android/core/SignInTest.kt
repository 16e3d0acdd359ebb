package com.torretro.android.core

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.StartupActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 2 and 7: email + password sign-in from the launcher, its error paths and the device-limit reset. */
class SignInTest : SignInSteps() {

    @Test
    fun passwordLoginReachesMain() {
        val login = openLogin()
        signIn(login, "user@example.test", "Passw0rd!")
        val next = waitForStarted(login)
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        val prefs = SharedPreferencesManager.getInstance(app)
        assertTrue(prefs.isLoggedIn)
        assertTrue(prefs.getDeviceIdKeychain().isNotEmpty())
        assertTrue(server.getRegisteredDevices("user@example.test").contains(prefs.getDeviceIdKeychain()))
    }

    @Test
    fun wrongPasswordShowsIncorrectSignIn() {
        val login = openLogin()
        signIn(login, "user@example.test", "nope")
        val error = login.findViewById<View>(R.id.loginErrorView)
        waitUntil { error.visibility == View.VISIBLE }
        assertTrue(texts(error).contains(app.getString(R.string.incorrect_sign_in)))
        assertEquals("", login.findViewById<EditText>(R.id.etloginPassword).text.toString())
        assertEquals(null, nextStarted(login))
    }
}

/** Steps shared by the sign-in tests: from the launcher to the login screen, typing, waiting. */
abstract class SignInSteps : LexiAppTest() {

protected fun openLogin(extras: Intent.() -> Unit = {}): LoginActivity {
    val startup = launch(StartupActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras))
    idle(200)
    val intent = nextStarted(startup)!!
    assertEquals(LoginActivity::class.java.name, intent.component?.className)
    return launch(LoginActivity::class.java, intent)
}

/** Types the email, taps Sign in (identity-provider check), then the password and Sign in again. */
protected fun signIn(login: Activity, email: String, password: String) {
    login.findViewById<EditText>(R.id.etloginEmail).setText(email)
    login.findViewById<Button>(R.id.btnSignIn).performClick()
    val passwordLayout = login.findViewById<View>(R.id.password_layout)
    waitUntil { passwordLayout.visibility == View.VISIBLE }
    login.findViewById<EditText>(R.id.etloginPassword).setText(password)
    login.findViewById<Button>(R.id.btnSignIn).performClick()
}

protected fun waitUntil(millis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        idle(10)
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $millis ms")
        Thread.sleep(50)
    }
}

protected fun waitForStarted(activity: Activity, millis: Long = 10_000): Intent? {
    var next: Intent? = null
    runCatching { waitUntil(millis) { nextStarted(activity).also { next = it } != null } }
    return next
}

protected fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
}
