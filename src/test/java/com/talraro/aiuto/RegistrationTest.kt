/*
 * Tests registration against a local RegistrationServer that records each request's path and
 * parameters. An unregistered device queries the server with its ANDROID_ID and moves to
 * RegistrationActivity, while a stored registration sends nothing and shows the ID. Registering
 * posts the mail and ID, then closes after a delay, and a malformed mail is refused without
 * contacting the server.
 */
package com.talraro.aiuto

import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh server for each test, closed in tearDown.
     */
    private val server = RegistrationServer()
    private val id = "4f3a9c2e7b1d0a58"

    @Before
    fun setUp() {
        // The app reads this value as the device code it sends to the server.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)
        // Points the app at the local server instead of its configured one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", server.url).commit()
    }

    @After
    fun tearDown() {
        server.close()
        chiudiMain()
    }

    @Test
    fun unregisteredDeviceIsSentToRegistration() {
        val main = apriMain().get()
        // The lookup completes off the main thread, so the test polls until the main screen
        // finishes.
        aspetta { main.isFinishing }

        val richiesta = server.richieste.single()
        assertEquals("/protezione/cerca.php", richiesta.percorso)
        assertEquals(id, richiesta.parametri["codice"])
        // The exact tipo value the lookup sends.
        assertEquals("2", richiesta.parametri["tipo"])
        assertEquals(RegistrationActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun storedRegistrationAsksNothing() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isRegistered", true).commit()
        val main = apriMain().get()
        // A fixed wait plus an idle gives any request time to arrive before the test checks that
        // none did.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(id, main.findViewById<TextView>(R.id.dataTextView).text.toString())
        assertFalse(main.isFinishing)
        assertTrue(server.richieste.isEmpty())
    }

    @Test
    fun registerSendsTheMailAndCloses() {
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        // The plus sign must reach the server unchanged.
        activity.findViewById<EditText>(R.id.mailEditText).setText("mario.rossi+aiuto@example.com")
        activity.findViewById<Button>(R.id.registerButton).performClick()
        aspetta { server.richieste.isNotEmpty() }

        val richiesta = server.richieste.single()
        assertEquals("/protezione/attivazione.php", richiesta.percorso)
        assertEquals("mario.rossi+aiuto@example.com", richiesta.parametri["mail"])
        assertEquals(id, richiesta.parametri["codice"])
        assertEquals("Controllare la propria mail per completare l'attivazione", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The activity stays open after the success toast and finishes only after time passes on
        // the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun invalidMailIsRefused() {
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        val mail = activity.findViewById<EditText>(R.id.mailEditText)
        mail.setText("mario.rossi@")
        activity.findViewById<Button>(R.id.registerButton).performClick()
        Thread.sleep(300)

        // A refused address sets the field error and shows a toast, and no request is sent.
        assertEquals("Inserisci un'email valida", mail.error.toString())
        assertEquals("Indirizzo email non valido", ShadowToast.getTextOfLatestToast())
        assertTrue(server.richieste.isEmpty())
    }
}
