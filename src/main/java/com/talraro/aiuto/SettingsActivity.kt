/*
 * Lets the user edit the help-request settings kept in the default shared preferences. onCreate
 * inflates the view binding, fills the form through loadSettings and hooks the save button to
 * saveSettings. saveSettings checks both email fields and the phone field before writing anything.
 * It then stores every field under the same key it was read from, sends a local broadcast and
 * closes the screen. Keys and types must match those read elsewhere, such as whoAreYou,
 * messageHelp and messageCoordinates in WhatsAppMessageHandler.
 */
package com.talraro.aiuto

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.talraro.aiuto.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before loadSettings runs; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inizializza il binding
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Carica le impostazioni esistenti
        loadSettings()

        // Salva le impostazioni quando si preme il pulsante
        binding.saveButton.setOnClickListener {
            saveSettings()
        }
    }

    private fun loadSettings() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Defaults apply only when the key is absent, so on first launch the name field shows
        // "Utente"; once saved, the stored text wins even if the user cleared it.
        binding.whoAreYouEditText.setText(sharedPreferences.getString("whoAreYou", "Utente"))
        binding.messageCoordinatesEditText.setText(
            sharedPreferences.getString(
                "messageCoordinates",
                ""
            )
        )
        binding.messageHelpEditText.setText(
            sharedPreferences.getString(
                "messageHelp",
                "Ho bisogno di aiuto!"
            )
        )
        binding.emergencyPhoneEditText.setText(
            sharedPreferences.getString(
                "emergencyPhone",
                ""
            )
        )
        binding.emergencyEmailEditText.setText(
            sharedPreferences.getString(
                "emergencyEmail",
                ""
            )
        )
        // All checkbox defaults are false, so every channel stays off until the user saves with a
        // box ticked.
        binding.useEmailCheckbox.isChecked = sharedPreferences.getBoolean("useEmail", false)
        binding.useSmsCheckbox.isChecked = sharedPreferences.getBoolean("useSms", false)
        binding.useWhatsappCheckbox.isChecked = sharedPreferences.getBoolean("useWhatsapp", false)
        binding.mailEditText.setText(sharedPreferences.getString("mail", ""))
        binding.newUseButtonCheckbox.isChecked = sharedPreferences.getBoolean("newUseButton", false)
        Log.d("SettingsActivity", "newUseButton caricato: ${binding.newUseButtonCheckbox.isChecked}")
    }

    private fun saveSettings() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Nothing reaches the preferences until apply, so any early return below discards the
        // whole edit.
        val editor = sharedPreferences.edit()

        val whoAreYou = binding.whoAreYouEditText.text.toString()
        val messageCoordinates = binding.messageCoordinatesEditText.text.toString()
        val messageHelp = binding.messageHelpEditText.text.toString()
        val emergencyPhone = binding.emergencyPhoneEditText.text.toString()
        val emergencyEmail = binding.emergencyEmailEditText.text.toString()
        val useEmail = binding.useEmailCheckbox.isChecked
        val useSms = binding.useSmsCheckbox.isChecked
        val useWhatsapp = binding.useWhatsappCheckbox.isChecked
        val mail = binding.mailEditText.text.toString()
        val newUseButton = binding.newUseButtonCheckbox.isChecked

        // Validazione dell'indirizzo email di emergenza
        if (!isValidEmail(emergencyEmail)) {
            Toast.makeText(this, "Indirizzo email di emergenza non valido", Toast.LENGTH_SHORT)
                .show()
            return // Esci dal metodo se l'email non è valida
        }

        // Validazione dell'indirizzo email utilizzato per l'invio
        if (!isValidEmail(mail)) {
            Toast.makeText(this, "Indirizzo email non valido", Toast.LENGTH_SHORT).show()
            return // Esci dal metodo se l'email non è valida
        }

        // The number is stored as typed, so spaces or dashes accepted by Patterns.PHONE (e.g. "+39
        // 333 1234567") stay in the saved value.
        if (!isValidPhoneNumber(emergencyPhone)) {
            Toast.makeText(this, "Numero di telefono di emergenza non valido", Toast.LENGTH_SHORT)
                .show()
            return // Esci dal metodo se il numero di telefono non è valido
        }
        // Salva le impostazioni
        editor.putString("whoAreYou", whoAreYou)
        editor.putString("messageCoordinates", messageCoordinates)
        editor.putString("messageHelp", messageHelp)
        editor.putString("emergencyPhone", emergencyPhone)
        editor.putString("emergencyEmail", emergencyEmail)
        editor.putBoolean("useEmail", useEmail)
        editor.putBoolean("useSms", useSms)
        editor.putBoolean("useWhatsapp", useWhatsapp)
        editor.putString("mail", mail)
        editor.putBoolean("newUseButton", newUseButton)
        // apply updates the in-memory preferences at once and writes to disk later, so receivers
        // of the broadcast below already read the new values.
        editor.apply() // Salvataggio asincrono
        Log.d("SettingsActivity", "useButton salvato: $newUseButton")

        // Invia un broadcast quando le impostazioni vengono modificate
        val intent = Intent("com.talraro.aiuto.ACTION_SETTINGS_UPDATED")
        // Reaches only receivers registered with LocalBroadcastManager in this process whose
        // filter uses this exact action string.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        Toast.makeText(this, "Impostazioni salvate", Toast.LENGTH_SHORT).show()

        // Reached only after a successful save; on a failed check the screen stays open with the
        // user's input intact.
        finish() // Chiude la schermata delle impostazioni
    }

    // Metodo per validare l'indirizzo email
    private fun isValidEmail(email: String): Boolean {
        // matches() requires the whole string to fit the pattern, so an address with extra text
        // around it is rejected.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    // Metodo per validare il numero di telefono
    private fun isValidPhoneNumber(phone: String): Boolean {
        return Patterns.PHONE.matcher(phone).matches()
    }
}
