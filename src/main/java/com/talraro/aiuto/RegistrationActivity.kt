/*
 * Registration screen shown when the server does not recognise this device. It checks the typed
 * email and sends it with the device's ANDROID_ID to the server's activation endpoint on a
 * background thread. It then tells the user to check their mail and closes the app after five
 * seconds. The close is scheduled whatever the request's outcome, and error toasts are posted from
 * the network thread through runOnUiThread.
 */
package com.talraro.aiuto

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import java.io.IOException
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request

class RegistrationActivity : AppCompatActivity() {

    private lateinit var registerButton: Button
    private lateinit var mailEditText: EditText

    companion object {
        const val TAG = "RegistrationActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        mailEditText = findViewById(R.id.mailEditText)
        registerButton = findViewById(R.id.registerButton)

        registerButton.setOnClickListener {
            val email = mailEditText.text.toString().trim()

            if (email.length>0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            sendRegistrationData(email)
            Toast.makeText(this, "Controllare la propria mail per completare l'attivazione", Toast.LENGTH_LONG).show()
                // finishAffinity runs 5000 ms later on the main thread, whether the request has
                // finished, succeeded or failed.
                Handler(Looper.getMainLooper()).postDelayed({
                    finishAffinity()
                }, 5000)
            } else {
                mailEditText.error = "Inserisci un'email valida"
                Toast.makeText(this, "Indirizzo email non valido", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun sendRegistrationData(email: String) {
        // The same ANDROID_ID that MainActivity sends to cerca.php identifies the device here.
        val codice = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // L'indirizzo va codificato, altrimenti caratteri come '+' o '&' alterano la query
        val mailCodificata = URLEncoder.encode(email, "UTF-8")
        val server = PreferenceManager.getDefaultSharedPreferences(this).getString("server", "https://api.example")
        val url =
            "$server/protezione/attivazione.php?codice=$codice&mail=$mailCodificata&tipo=2"

        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()

        Thread {
            try {
                val response = client.newCall(request).execute()
                // A successful status only logs the body, since the user already saw the
                // confirmation toast when pressing the button.
                if (response.isSuccessful) {
                    Log.d(TAG, "Registrazione inviata con successo: ${response.body?.string()}")
                } else {
                    Log.e(TAG, "Errore nella registrazione: ${response.code}")
                    // The response is closed before the toast is posted, and response.code stays
                    // readable after closing.
                    response.close()
                    runOnUiThread {
                        Toast.makeText(
                            this, "Errore nella registrazione: ${response.code}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Errore di connessione: ${e.message}")
                runOnUiThread {
                    Toast.makeText(this, "Errore di connessione", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
}
