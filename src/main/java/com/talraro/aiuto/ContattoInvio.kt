package com.talraro.aiuto

import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract
import android.widget.TextView
import android.widget.Toast

/**
 * The contact picker behind the SMS and WhatsApp buttons. It writes the chosen number into
 * textView.
 */
class ContattoInvio(private val activity: Activity, private val textView: TextView) {

    // Apre la rubrica; il risultato arriva a MainActivity.onActivityResult con request code 1
    fun scegliContatto() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        // ContactsTest expects request code 1.
        activity.startActivityForResult(intent, 1)
    }

    // Mette il numero del contatto scelto nella textView; restituisce false se non ne ha uno
    fun handleContactSelectionResult(data: Intent?): Boolean {
        // A cancelled pick (null data) and a contact without a number both end with the toast and
        // false.
        val numeroTelefono = data?.data?.let { WhatsAppMessageHandler(activity).getPhoneNumberFromContact(it) }
        if (numeroTelefono == null) {
            Toast.makeText(activity, "Nessun numero di telefono trovato.", Toast.LENGTH_SHORT).show()
            return false
        }
        textView.text = numeroTelefono
        return true
    }
}
