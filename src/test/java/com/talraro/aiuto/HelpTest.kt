/*
 * Tests BackgroundService end to end with a stored profile that has SMS, WhatsApp and email all
 * switched on. One test presses the help button and checks every channel, with the simulated
 * position in the text. Another runs without a position and checks the attempt counter on the main
 * screen and the send after the fifth attempt. The last checks the toast shown when WhatsApp is
 * not installed.
 */
package com.talraro.aiuto

import android.content.Intent
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.telephony.SmsManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.preference.PreferenceManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
class HelpTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = chiudiMain()

    @Before
    fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("isRegistered", true)
            .putString("whoAreYou", "Mario Rossi")
            .putString("messageHelp", "Sono caduto")
            .putString("emergencyPhone", "+393331234567")
            .putString("emergencyEmail", "anna@example.com")
            .putBoolean("useSms", true).putBoolean("useWhatsapp", true).putBoolean("useEmail", true)
            .commit()
        // Clears the last recorded SMS so lastSentTextMessageParams stays null until this test
        // sends one.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams()
    }

    private fun installaWhatsApp() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })

    /**
     * startCommand runs onStartCommand synchronously, so the first position attempt happens before
     * this returns.
     */
    private fun avvia(intent: Intent) =
        Robolectric.buildService(BackgroundService::class.java, intent).create().startCommand(0, 1).get()

    @Test
    fun helpButtonSendsToTheEmergencyContact() {
        installaWhatsApp()
        // A GPS fix exists before the service starts, so the first attempt finds it and everything
        // is sent inside avvia without idling.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.5; longitude = 9.25 })
        val main = apriMain().get()
        main.findViewById<ImageButton>(R.id.helpButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The help button shows the same "h" that BluetoothTest feeds from the paired button.
        assertEquals("h", main.findViewById<TextView>(R.id.dataTextView).text.toString())
        val avvio = shadowOf(app).nextStartedService
        assertEquals(BackgroundService::class.java.name, avvio.component?.className)

        // The captured intent routes to the emergency-contact branch, as the number asserted below
        // shows.
        val service = avvia(avvio)
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("+393331234567", sms.destinationAddress)
        assertTrue(sms.text, sms.text.startsWith("Ciao, sono Mario Rossi. Sono caduto"))
        assertTrue(sms.text, sms.text.endsWith("query=45.5,9.25"))
        val mail = shadowOf(app).nextStartedActivity
        assertEquals("mailto:anna@example.com", mail.dataString)
        // Email and SMS share one built message, so their texts match exactly.
        assertEquals(sms.text, mail.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://wa.me/+393331234567?text=Ciao"))
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun locationAttemptsAreShown() {
        val controller = apriMain()
        controller.pause().resume()
        val dataTextView = controller.get().findViewById<TextView>(R.id.dataTextView)

        // No extras and no position: tipoInvio is null, so the emergency branch runs after all
        // five attempts.
        val service = avvia(Intent(app, BackgroundService::class.java))
        for (tentativo in 1..5) {
            shadowOf(Looper.getMainLooper()).idle()
            // Each idle delivers the broadcast for the current attempt. The SMS exists only from
            // attempt 5 on, and the one-second step fires the next delayed retry.
            assertEquals("Tentativi di localizzazione: $tentativo", dataTextView.text.toString())
            assertEquals(tentativo == 5, shadowOf(SmsManager.getDefault()).lastSentTextMessageParams != null)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertEquals("+393331234567", shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.destinationAddress)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun whatsAppNotInstalled() {
        WhatsAppMessageHandler(app).sendWhatsAppMessage("+393331234567")
        assertEquals("WhatsApp non è installato", ShadowToast.getTextOfLatestToast())
        // Without the package, no activity is started.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
