/*
 * Sends a help request from a foreground service: each start shows a low-importance notification,
 * then checks for a position once a second and sends the message when one is found or after the
 * fifth attempt. The start intent's "tipoInvio" picks the channel. "whatsapp" and "sms" go to the
 * given number. Any other value, or none, goes to the emergency contact over every channel
 * switched on in the default preferences. Each attempt is broadcast locally with its number, and
 * each start stops itself with its own startId once its message has been sent.
 */
package com.talraro.aiuto

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.telephony.SmsManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

class BackgroundService : Service() {

    companion object {
        const val TAG = "BackgroundService"
        private const val CHANNEL_ID = "aiuto"
        private const val NOTIFICATION_ID = 1
        private const val MAX_TENTATIVI = 5
    }

    /**
     * Main-looper handler shared by all starts, so the retries run on the main thread, one second
     * apart.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called before the search begins, so the service is already in the foreground while it
        // waits for a position.
        avviaInPrimoPiano()
        val tipoInvio = intent?.getStringExtra("tipoInvio")
        // A missing number becomes an empty string, and a missing type falls to the
        // emergency-contact branch of inviaMessaggio.
        val numeroTelefono = intent?.getStringExtra("numeroTelefono") ?: ""
        cercaPosizione(1, tipoInvio, numeroTelefono, startId)
        // If the process is killed mid-search, the system does not restart the service, so that
        // request is not resent.
        return START_NOT_STICKY
    }

    private fun avviaInPrimoPiano() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notifica = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.aiuto)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Invio della richiesta di aiuto")
            .build()
        startForeground(NOTIFICATION_ID, notifica)
    }

    // Cerca la posizione una volta al secondo; dopo l'ultimo tentativo il messaggio parte comunque
    private fun cercaPosizione(tentativo: Int, tipoInvio: String?, numeroTelefono: String, startId: Int) {
        val intent = Intent("com.talraro.aiuto.ACTION_LOCATION_ATTEMPT").apply {
            putExtra("com.talraro.aiuto.EXTRA_ATTEMPT_COUNT", tentativo)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        // Trace with no position ever found: attempts 1 to 5 run at 0, 1, 2, 3 and 4 seconds, each
        // broadcast first, and attempt 5 sends anyway. A position found at attempt 1 sends at
        // once.
        if (WhatsAppMessageHandler(this).getLocation() == null && tentativo < MAX_TENTATIVI) {
            handler.postDelayed({ cercaPosizione(tentativo + 1, tipoInvio, numeroTelefono, startId) }, 1000L)
            return
        }
        inviaMessaggio(tipoInvio, numeroTelefono)
        // stopSelf(startId) stops only if no later start has arrived, so a second request keeps
        // the service alive until its own chain ends.
        stopSelf(startId)
    }

    private fun inviaMessaggio(tipoInvio: String?, numeroTelefono: String) {
        val whatsApp = WhatsAppMessageHandler(this)
        when (tipoInvio) {
            "whatsapp" -> whatsApp.sendWhatsAppMessage(numeroTelefono)
            "sms" -> inviaSms(numeroTelefono, whatsApp.buildMessage())
            else -> {
                // Pulsante di aiuto: il contatto di emergenza salvato nelle impostazioni
                val preferenze = PreferenceManager.getDefaultSharedPreferences(this)
                val emergencyPhone = preferenze.getString("emergencyPhone", "") ?: ""
                // Built once and reused for SMS and email, so both carry the same text.
                val messaggio = whatsApp.buildMessage()
                // The three switches are independent, so all, some or none of the channels may
                // fire. An unset emergency number is passed on as an empty string.
                if (preferenze.getBoolean("useSms", false)) {
                    inviaSms(emergencyPhone, messaggio)
                }
                if (preferenze.getBoolean("useWhatsapp", false)) {
                    whatsApp.sendWhatsAppMessage(emergencyPhone)
                }
                if (preferenze.getBoolean("useEmail", false)) {
                    inviaEmail(preferenze.getString("emergencyEmail", "") ?: "", messaggio)
                }
            }
        }
    }

    private fun inviaSms(numeroTelefono: String, messaggio: String) {
        try {
            // Sent with no sent or delivery intents, so there is no delivery report. Any exception
            // is logged and swallowed.
            @Suppress("DEPRECATION")
            SmsManager.getDefault().sendTextMessage(numeroTelefono, null, messaggio, null, null)
            Log.d(TAG, "SMS inviato a $numeroTelefono")
        } catch (e: Exception) {
            Log.e(TAG, "Errore durante l'invio dell'SMS: ${e.message}")
        }
    }

    private fun inviaEmail(indirizzo: String, messaggio: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$indirizzo")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(indirizzo))
            putExtra(Intent.EXTRA_TEXT, messaggio)
            // Needed because the activity is started from a service context, not from an activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Errore durante l'invio della mail: ${e.message}")
        }
    }
}
