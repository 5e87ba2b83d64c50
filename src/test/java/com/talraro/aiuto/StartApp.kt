package com.talraro.aiuto

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The app's start in its host: `mvn -B -q test -Dtest=StartApp` (not run by `mvn test`). Launches
 * MainActivity as the launcher does, against the registration stand-in on this machine, and prints
 * the screen that is shown and its texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The same fixed id as RegistrationTest, so the server receives a known code.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "4f3a9c2e7b1d0a58")
        RegistrationServer().use { server ->
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", server.url).commit()
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // An unregistered device sends the lookup and MainActivity finishes. After five
            // seconds the wait gives up and prints whichever screen is there.
            aspetta { server.richieste.isNotEmpty() && main.isFinishing }
            // If MainActivity started another activity, that activity is built from the same
            // intent and printed instead.
            val shown: Activity = shadowOf(app).nextStartedActivity
                ?.let { Robolectric.buildActivity(RegistrationActivity::class.java, it).setup().get() } ?: main
            println("Screen: ${shown.javaClass.simpleName}")
            stampa(shown.window.decorView)
        }
    }

    private fun stampa(view: View) {
        // Prints only visible text views, with the hint after the text.
        if (view is TextView && view.isShown) println("  ${view.javaClass.simpleName}: \"${view.text}\" ${view.hint ?: ""}")
        if (view is ViewGroup) (0 until view.childCount).forEach { stampa(view.getChildAt(it)) }
    }
}

/**
 * Holds the controllers opened by apriMain until chiudiMain runs, shared by every test in the same
 * JVM.
 */
private val aperte = mutableListOf<ActivityController<MainActivity>>()

/** Opens MainActivity as the launcher does; [chiudiMain] destroys it, so its receivers don't outlive the test. */
fun apriMain(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java).setup().also { aperte.add(it) }

fun chiudiMain() {
    aperte.forEach { it.destroy() }
    aperte.clear()
}

/** Idles the main looper until [condizione] holds, for at most five seconds. */
fun aspetta(condizione: () -> Boolean) {
    // Uses wall-clock time, not looper time, so background threads really get to run. On timeout
    // it returns silently and the caller's assert reports the failure.
    val fine = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < fine) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condizione()) return
        // A short sleep lets background threads make progress between idles.
        Thread.sleep(20)
    }
}
