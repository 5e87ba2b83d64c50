/*
 * Main screen of the app. When a saved preference asks for it, it starts a Bluetooth service, and
 * it lets the user pick a contact to send to by SMS or WhatsApp. It starts BackgroundService with
 * the picked number, or without extras when the help character "h" arrives. Data reach the
 * activity through local broadcasts: ACTION_DATA_RECEIVED carries data and ACTION_LOCATION_ATTEMPT
 * carries attempt counts, and both are written into dataTextView. The help button injects "h" into
 * the same broadcast path, and a background check against the server sends unregistered devices to
 * RegistrationActivity.
 */
package com.talraro.aiuto

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class MainActivity : AppCompatActivity() {

    private lateinit var smsButton: ImageButton
    private lateinit var whatsButton:ImageButton
    private lateinit var dataTextView: TextView
    private lateinit var helpButton: ImageButton
    /**
     * Records whether this activity started the Bluetooth service. It is not read from the system,
     * so it only guards against starts and stops made here.
     */
    private var isBluetoothServiceRunning = false

    private var isRegistered = false
    private lateinit var contattoInvio: ContattoInvio
    /**
     * Channel chosen by the last button press ("whatsapp" or "sms"). It is kept until
     * onActivityResult passes it to avviaBackgroundService after the contact picker returns.
     */
    private var tipoInvio = ""

    /**
     * Copied from the KEY_USE_BUTTON preference once in onCreate. It decides whether the Bluetooth
     * service is started there and again after permissions are granted.
     */
    private var useButton = false
    /**
     * Created on first use when onCreate registers it, so onDestroy unregisters the same instance.
     */
    private val bluetoothReceiver by lazy { BluetoothDataReceiver() }
    /**
     * Replaced by a new receiver on every onResume and null until the first resume.
     */
    private var locationAttemptReceiver: BroadcastReceiver? = null

    companion object {
        const val TAG = "MainActivity"
        const val PERMISSION_REQUEST_CODE = 1
        private const val KEY_IS_REGISTERED = "isRegistered"
        private const val KEY_USE_BUTTON = "newUseButton"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var preferenze = PreferenceManager.getDefaultSharedPreferences(this)
        // The server is asked only while the stored flag is false, so a device marked registered
        // once is never checked again here.
        isRegistered = preferenze.getBoolean(KEY_IS_REGISTERED, false)


        if (!isRegistered) {
            // Runs the request on its own thread and returns at once, so the rest of onCreate
            // carries on. Any redirect to RegistrationActivity happens later.
            checkRegistrationStatus()
        }

        setContentView(R.layout.activity_main)

        dataTextView = findViewById(R.id.dataTextView)
        // ANDROID_ID is shown in dataTextView at start-up; avviaBackgroundService reads
        // dataTextView as the phone number once the picked contact's number is put there.
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        dataTextView.text = androidId

        helpButton = findViewById(R.id.helpButton)
        helpButton.setOnClickListener {
            // Sends "h" through the same local broadcast that delivers incoming data, so
            // BluetoothDataReceiver shows it and starts BackgroundService just as for a received
            // help signal.
            simulateBluetoothData("h")
        }

        smsButton = findViewById(R.id.smsButton)

        contattoInvio = ContattoInvio(this, dataTextView)
        whatsButton = findViewById(R.id.whatsButton)


        whatsButton.setOnClickListener {
            // The service starts in onActivityResult, once the picked contact's number is shown.
            tipoInvio = "whatsapp"
            contattoInvio.scegliContatto()
        }

        smsButton.setOnClickListener {
            tipoInvio = "sms"
            contattoInvio.scegliContatto()
        }

        // Asks only for permissions still missing, and the answer arrives later in
        // onRequestPermissionsResult.
        checkAndRequestPermissions()
        val filter = IntentFilter("com.talraro.aiuto.ACTION_DATA_RECEIVED")
        LocalBroadcastManager.getInstance(this).registerReceiver(bluetoothReceiver, filter)


        useButton = preferenze.getBoolean(KEY_USE_BUTTON, false)



        // Covers the case where every permission is already granted: no dialog appears, so
        // onRequestPermissionsResult never runs to start the service.
        if (useButton) {
            startBluetoothService()
        }


    }



    /**
     * Sends whatever text dataTextView holds at this moment as the phone number, together with the
     * channel. Blank text starts nothing.
     */
    private fun avviaBackgroundService(tipoInvio: String) {
        val numeroTelefono = dataTextView.text.toString()

        if (numeroTelefono.isBlank()) {
            return
        }

        val intent = Intent(this, BackgroundService::class.java).apply {
            putExtra("numeroTelefono", numeroTelefono)
            putExtra("tipoInvio", tipoInvio)
        }

        startService(intent)
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Verifica se l'utente ha selezionato un contatto
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A false result from handleContactSelectionResult leaves the service unstarted, and a
            // cancelled picker (result not RESULT_OK) is ignored entirely.
            if (contattoInvio.handleContactSelectionResult(data)) avviaBackgroundService(tipoInvio)
        }
    }


    /**
     * Asks the server whether this device's ANDROID_ID is registered. The server address comes
     * from the "server" preference, with a built-in default.
     */
    private fun checkRegistrationStatus() {
        val client = OkHttpClient()
        val codice = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val server = PreferenceManager.getDefaultSharedPreferences(this).getString("server", "https://api.example")
        val url =
            "$server/protezione/cerca.php?codice=$codice&tipo=2"
        val request = Request.Builder().url(url).build()

        Thread {
            try {
                val response = client.newCall(request).execute()
                val responseBody = response.body?.string()?.trim() // Rimuove eventuali spazi

                // The trimmed body must be exactly "1". Any other body, including an empty or
                // missing one, counts as not registered and leads to RegistrationActivity.
                if (responseBody == "1") {
                    // L'utente risulta registrato, aggiorna SharedPreferences
                    runOnUiThread {
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putBoolean(KEY_IS_REGISTERED, true)
                            .apply()
                        Log.d(TAG, "Utente registrato, continua con MainActivity.")
                    }
                } else {
                    // L'utente non è registrato, mostra RegistrationActivity
                    runOnUiThread {
                        startActivity(Intent(this, RegistrationActivity::class.java))
                        // Once MainActivity is finished, pressing back in RegistrationActivity
                        // does not return here.
                        finish()
                    }
                }
            } catch (e: IOException) {
                // A network failure only logs. The flag stays false, the user stays on this
                // screen, and the check runs again at the next onCreate.
                Log.e(TAG, "Errore durante la verifica della registrazione: ${e.message}")
            }
        }.start()
    }

    private fun checkAndRequestPermissions() {
        val permissions = if (Build.VERSION.SDK_INT >= 29) {
            arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION,
                Manifest.permission.SEND_SMS,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION
            )
        } else {
            arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE,

                Manifest.permission.SEND_SMS,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION
            )
        }


        // Keeps only permissions not yet granted. For example, if all but SEND_SMS are granted,
        // only SEND_SMS is requested.
        val missingPermissions = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) !=
                    PackageManager.PERMISSION_GRANTED
        }

        if (missingPermissions.isNotEmpty()) {

            ActivityCompat.requestPermissions(this, missingPermissions.toTypedArray(), PERMISSION_REQUEST_CODE)
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A single denial stops here, so the Bluetooth service is not started even when
            // useButton is set.
            if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                Log.e(TAG, "Permessi negati, impossibile continuare.")
                return
            }
            Log.d(TAG, "Permessi concessi.")
            if (useButton) {
                // If onCreate already started the service, the running flag turns this call into a
                // no-op.
                startBluetoothService()
            }

        }
    }

    private fun startBluetoothService() {
        if (!isBluetoothServiceRunning) {
            val serviceIntent = Intent(this, Bluetooth::class.java)
            startService(serviceIntent)
            isBluetoothServiceRunning = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the data receiver registered once in onCreate. The location receiver may
        // already have been unregistered by onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothReceiver)
        locationAttemptReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }

        if (isBluetoothServiceRunning) {
            // Destroying the activity also stops the Bluetooth service it started.
            stopBluetoothService()
        }
        isBluetoothServiceRunning = false
    }

    private fun setupLocationAttemptReceiver() {
        locationAttemptReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action == "com.talraro.aiuto.ACTION_LOCATION_ATTEMPT") {
                    // A broadcast without the count extra shows 0.
                    val attemptCount =
                        intent.getIntExtra("com.talraro.aiuto.EXTRA_ATTEMPT_COUNT", 0)
                    runOnUiThread {
                        // dataTextView is shared, so this count replaces whatever number or data
                        // it was showing.
                        dataTextView.text = "Tentativi di localizzazione: $attemptCount"
                    }
                }
            }
        }

        val filter = IntentFilter("com.talraro.aiuto.ACTION_LOCATION_ATTEMPT")
        // Registered in onResume and unregistered in onPause, so the attempts are shown whenever
        // the activity is in front. onDestroy unregisters it a second time.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationAttemptReceiver!!, filter)
    }

    override fun onResume() {
        super.onResume()
        setupLocationAttemptReceiver()
    }

    override fun onPause() {
        super.onPause()
        locationAttemptReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    private inner class BluetoothDataReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action == "com.talraro.aiuto.ACTION_DATA_RECEIVED") {
                // Null when the extra is absent, and the view then shows empty text and no service
                // starts.
                val receivedData = intent.getStringExtra("com.talraro.aiuto.EXTRA_DATA")
                Log.d(TAG, "Dati ricevuti: $receivedData")
                runOnUiThread {
                    dataTextView.text = receivedData
                }

                if (receivedData == "h") {
                    // Only exactly "h" triggers the start. The service then gets no number or
                    // channel extras, unlike the start from avviaBackgroundService.
                    startBackgroundService()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {

                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }

            R.id.action_exit -> {

                // Stops the Bluetooth service before finishAffinity closes every activity in this
                // task, so exiting from the menu also ends the service.
                stopBluetoothService()
                finishAffinity()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Acts only when this activity recorded a start. Clearing the flag lets startBluetoothService
     * start the service again.
     */
    private fun stopBluetoothService() {
        if (isBluetoothServiceRunning) {
            val stopServiceIntent = Intent(this, Bluetooth::class.java)
            stopService(stopServiceIntent)
            isBluetoothServiceRunning = false
        }
    }

    /**
     * Builds the same intent shape that DataReceiver listens for, with the payload in EXTRA_DATA,
     * and delivers it only within this app.
     */
    private fun simulateBluetoothData(data: String) {
        val intent = Intent("com.talraro.aiuto.ACTION_DATA_RECEIVED").apply {
            putExtra("com.talraro.aiuto.EXTRA_DATA", data)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Starts BackgroundService with no extras; it is called only for the "h" help signal.
     */
    private fun startBackgroundService() {
        val serviceIntent = Intent(this, BackgroundService::class.java)
        startService(serviceIntent)
    }
}
