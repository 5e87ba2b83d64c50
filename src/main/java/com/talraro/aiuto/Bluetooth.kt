/*
 * Listens to a paired help button. On creation, a worker thread connects over RFCOMM to the first
 * bonded device, reads its text and broadcasts every non-empty, trimmed chunk locally. The thread
 * stops the service when the stream ends or anything fails, and onDestroy closes the socket.
 */
package com.talraro.aiuto

import android.app.Service
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.IOException
import java.util.UUID

class Bluetooth : Service() {

    companion object {
        const val TAG = "Bluetooth"
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    /**
     * Set by the worker thread and closed from onDestroy on the main thread, which ends a pending
     * read.
     */
    private var socket: BluetoothSocket? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // connect and read block, so they run off the main thread.
        Thread { ascoltaPulsante() }.start()
    }

    // Si collega al pulsante associato e inoltra a MainActivity ogni testo ricevuto
    private fun ascoltaPulsante() {
        try {
            val adapter = getSystemService(BluetoothManager::class.java).adapter
            val pulsante = adapter.bondedDevices.firstOrNull()
                ?: throw IOException("Nessun dispositivo Bluetooth associato")
            val connessione = pulsante.createRfcommSocketToServiceRecord(SPP_UUID)
            socket = connessione
            connessione.connect()
            val buffer = ByteArray(1024)
            while (true) {
                val letti = connessione.inputStream.read(buffer)
                if (letti < 0) break
                // A read returns whatever bytes have arrived, so one chunk may hold part of a
                // message or several. trim drops the line end, turning "h\n" into "h".
                val dati = String(buffer, 0, letti).trim()
                if (dati.isNotEmpty()) {
                    val intent = Intent("com.talraro.aiuto.ACTION_DATA_RECEIVED").apply {
                        putExtra("com.talraro.aiuto.EXTRA_DATA", dati)
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Errore Bluetooth: ${e.message}")
        }
        // Reached after end of stream or any error, including having no bonded device.
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            socket?.close()
        } catch (e: IOException) {
            Log.e(TAG, "Errore nella chiusura del socket: ${e.message}")
        }
    }
}
