/*
 * Tests the contact-picking path from the main screen to BackgroundService. FakeContacts,
 * registered under the contacts authority, answers the two lookups the app makes. scegli taps a
 * button, checks the pick intent and returns a chosen contact. avviaServizio runs the service with
 * the intent the screen started and lets its position loop finish. WhatsApp is installed as a
 * package so the WhatsApp path gets past its missing-app check.
 */
package com.talraro.aiuto

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.telephony.SmsManager
import android.widget.TextView
import androidx.preference.PreferenceManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The address book: contact 1 has the number +393401112233, contact 2 has none. */
class FakeContacts : ContentProvider() {
    override fun onCreate() = true

    /**
     * Answers two kinds of query: the phone table, filtered by the contact ID in the first
     * selection argument, and a single contact URI whose last segment is the ID. For example, ID 1
     * gives HAS_PHONE_NUMBER "1" and one number row, while ID 2 gives "0" and an empty phone
     * cursor.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        if (uri == Phone.CONTENT_URI) {
            MatrixCursor(arrayOf(Phone.NUMBER)).apply { if (args?.get(0) == "1") addRow(arrayOf("+393401112233")) }
        } else {
            val id = uri.lastPathSegment!!
            MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER))
                .apply { addRow(arrayOf(id, if (id == "1") "1" else "0")) }
        }

    /**
     * The write operations are not used by these tests and do nothing.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = chiudiMain()

    @Before
    fun setUp() {
        // Routes every query for the contacts authority in this test to FakeContacts.
        Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isRegistered", true).commit()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        // Clears the last recorded SMS so assertions see only messages sent in this test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams()
    }

    /**
     * Result data shaped like a picked contact: the contacts URI with the ID appended, which
     * FakeContacts' second branch reads back.
     */
    private fun contatto(id: Int) = Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "$id"))

    /** Taps the button, picks the contact and returns the main screen's text. */
    private fun scegli(pulsante: Int, id: Int): String {
        val main = apriMain().get()
        main.findViewById<android.view.View>(pulsante).performClick()
        val scelta = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, scelta.intent.action)
        assertEquals(ContactsContract.Contacts.CONTENT_URI, scelta.intent.data)
        // Request code 1 is the one ContattoInvio uses.
        assertEquals(1, scelta.requestCode)
        shadowOf(main).receiveResult(scelta.intent, Activity.RESULT_OK, contatto(id))
        return main.findViewById<TextView>(R.id.dataTextView).text.toString()
    }

    private fun avviaServizio(tipoInvio: String) {
        val avvio = shadowOf(app).nextStartedService
        assertEquals("+393401112233", avvio.getStringExtra("numeroTelefono"))
        assertEquals(tipoInvio, avvio.getStringExtra("tipoInvio"))
        // startCommand(0, 1) runs onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(BackgroundService::class.java, avvio).create().startCommand(0, 1)
        // No location is simulated, so the search retries until its fifth attempt at four seconds.
        // Five seconds of fake time cover the whole loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    @Test
    fun smsToPickedContact() {
        assertEquals("+393401112233", scegli(R.id.smsButton, 1))
        avviaServizio("sms")
        assertEquals("+393401112233", shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.destinationAddress)
    }

    @Test
    fun whatsAppToPickedContact() {
        assertEquals("+393401112233", scegli(R.id.whatsButton, 1))
        avviaServizio("whatsapp")
        // The link carries the number and the percent-encoded message text.
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://wa.me/+393401112233?text=Ciao%2C%20sono"))
    }

    @Test
    fun contactWithoutNumberSendsNothing() {
        scegli(R.id.smsButton, 2)
        assertEquals("Nessun numero di telefono trovato.", ShadowToast.getTextOfLatestToast())
        // Without a number, the result is refused with a toast and no service starts.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun whatsAppHandlerSendsToPickedContact() {
        WhatsAppMessageHandler(app).handleContactSelectionResult(contatto(1))
        // Here the handler opens the link itself, without the service. The query text is cut off
        // and only the address and number are compared.
        assertEquals("https://wa.me/+393401112233", shadowOf(app).nextStartedActivity.dataString!!.substringBefore("?"))
    }
}
