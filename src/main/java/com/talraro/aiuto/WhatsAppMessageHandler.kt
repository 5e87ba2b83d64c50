package com.talraro.aiuto

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

class WhatsAppMessageHandler(private val context: Context) {

    companion object {
        private const val TAG = "WhatsAppMessageHandler"
    }

    /**
     * The default preferences file, where SettingsActivity saves the texts of the message.
     */
    private val sharedPreferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    // Metodo per inviare un messaggio personalizzato su WhatsApp
    fun sendWhatsAppMessage(phoneNumber: String) {
        // Only emptiness is checked; the number goes into the wa.me path unchanged, so spaces or a
        // leading "+" are passed through as stored in the contact.
        if (phoneNumber.isEmpty()) {
            Log.e(TAG, "sendWhatsAppMessage: Nessun numero di telefono fornito.")
            return
        }

        // Codifica il messaggio per renderlo pronto per l'URI
        val encodedMessage = Uri.encode(buildMessage())

        // Crea l'intent per aprire WhatsApp
        val uri = Uri.parse("https://wa.me/$phoneNumber?text=$encodedMessage")
        val waIntent = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // Necessario se il context non è un'Activity
        }

        // The intent is built before this check, but nothing is launched when the package is
        // absent.
        if (!isWhatsAppInstalled()) {
            Log.e(TAG, "WhatsApp non è installato.")
            Toast.makeText(context, "WhatsApp non è installato", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            context.startActivity(waIntent)
            Log.d(TAG, "Messaggio inviato con successo a $phoneNumber")
        } catch (e: Exception) {
            Log.e(TAG, "Errore durante l'invio del messaggio: ${e.message}")
            Toast.makeText(context, "Errore nell'invio del messaggio", Toast.LENGTH_SHORT).show()
        }
    }

    // Il messaggio di aiuto, lo stesso per WhatsApp, SMS e mail
    fun buildMessage(): String {
        // Recupera dinamicamente il nome utente, il messaggio di aiuto e il placeholder per le coordinate
        val whoAreYou = sharedPreferences.getString("whoAreYou", "") ?: ""
        val messageHelp = sharedPreferences.getString("messageHelp", "") ?: ""
        val messageCoordinates = sharedPreferences.getString("messageCoordinates", "") ?: ""

        // Ottieni la posizione attuale, se disponibile
        val location = getLocation()
        // With no last known fix the link is empty, and the message ends with trailing spaces
        // rather than failing.
        val locationLink = location?.let {
            "https://www.google.com/maps/search/?api=1&query=${it.latitude},${it.longitude}"
        } ?: ""

        // Crea il messaggio personalizzato
        return "Ciao, sono $whoAreYou. $messageHelp $messageCoordinates $locationLink"
    }

    // Metodo per gestire la selezione del contatto
    fun handleContactSelectionResult(data: Intent?) {
        val contactUri = data?.data
        contactUri?.let {
            val phoneNumber = getPhoneNumberFromContact(it)
            if (phoneNumber != null) {
                sendWhatsAppMessage(phoneNumber)
            } else {
                Log.e(
                    TAG,
                    "handleContactSelectionResult: Nessun numero di telefono trovato per il contatto selezionato."
                )
                Toast.makeText(context, "Nessun numero di telefono trovato.", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    // Metodo per ottenere il numero di telefono dal contatto selezionato
    fun getPhoneNumberFromContact(contactUri: Uri): String? {
        var phoneNumber: String? = null
        val contentResolver: ContentResolver = context.contentResolver

        // Projection null returns all columns; the contact URI must point to a Contacts row so _ID
        // and HAS_PHONE_NUMBER exist, otherwise getColumnIndexOrThrow throws.
        contentResolver.query(contactUri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                val hasPhoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                // HAS_PHONE_NUMBER is a "0"/"1" string; toInt throws on a non-numeric value.
                if (hasPhoneNumber.toInt() > 0) {
                    val phoneCursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?",
                        arrayOf(contactId),
                        null
                    )
                    phoneCursor?.use { phoneCur ->
                        if (phoneCur.moveToFirst()) {
                            phoneNumber = phoneCur.getString(
                                phoneCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            )
                        }
                    }
                }
            }
        }

        return phoneNumber
    }

    // Metodo per controllare se WhatsApp è installato
    private fun isWhatsAppInstalled(): Boolean {
        val packageManager = context.packageManager
        return try {
            // Any lookup failure, not only a missing package, is treated as not installed.
            packageManager.getPackageInfo("com.whatsapp", 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    // Metodo per ottenere la posizione attuale
    fun getLocation(): Location? {
        val locationManager = ContextCompat.getSystemService(context, LocationManager::class.java)
        return try {
            // GPS is preferred; the network fix is used only when GPS has no cached location. Both
            // can be stale, as no fresh fix is requested.
            locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            Log.e(TAG, "Errore durante l'ottenimento della posizione: ${e.message}")
            null
        }
    }
}
