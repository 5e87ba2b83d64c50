/*
 * Robolectric tests of the button service and its wiring to the main screen. They check that the
 * "newUseButton" preference decides whether opening the main screen starts Bluetooth, and that
 * text from the paired device is shown while only "h" starts BackgroundService. They also check
 * that end of stream or a missing bonded device stops the service, and that the exit menu item
 * stops it and finishes the screen.
 */
package com.talraro.aiuto

import android.Manifest
import android.bluetooth.BluetoothManager
import android.util.Log
import android.widget.PopupMenu
import android.widget.TextView
import androidx.preference.PreferenceManager
import java.util.UUID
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java).adapter

    @After
    fun tearDown() = chiudiMain()

    @Before
    fun setUp() {
        // Marks the device registered so the main screen stays open instead of asking the server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isRegistered", true).commit()
        // Grants the permission the service's device and socket calls require, and the next line
        // enables the adapter so those calls succeed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
    }

    private fun usaPulsante(attivo: Boolean) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("newUseButton", attivo).commit()

    @Test
    fun settingStartsTheService() {
        usaPulsante(false)
        apriMain()
        // nextStartedService removes what it returns, so null here proves nothing was started with
        // the switch off.
        assertNull(shadowOf(app).nextStartedService)
        usaPulsante(true)
        apriMain()
        assertEquals(Bluetooth::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun buttonPressStartsHelp() {
        val pulsante = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(adapter).setBondedDevices(setOf(pulsante))
        // Same device and UUID the service uses. The test relies on the service getting this
        // socket, so bytes written to its feeder reach the service's read.
        val socket = pulsante.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        // Opened before the service, so the main screen's receiver is already listening when the
        // first chunk is broadcast.
        val main = apriMain().get()
        val dataTextView = main.findViewById<TextView>(R.id.dataTextView)
        val service = Robolectric.buildService(Bluetooth::class.java).create().get()

        shadowOf(socket).inputStreamFeeder.write("h\n".toByteArray())
        aspetta { dataTextView.text.toString() == "h" }
        assertEquals("h", dataTextView.text.toString())
        assertEquals(BackgroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        shadowOf(socket).inputStreamFeeder.write("ok\n".toByteArray())
        aspetta { dataTextView.text.toString() == "ok" }
        assertEquals("ok", dataTextView.text.toString())
        assertNull(shadowOf(app).nextStartedService)

        // Closing the feeder makes read return -1, which ends the loop and calls stopSelf.
        shadowOf(socket).inputStreamFeeder.close()
        aspetta { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun noBondedDeviceStopsTheService() {
        val service = Robolectric.buildService(Bluetooth::class.java).create().get()
        aspetta { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isStoppedBySelf)
        // single() requires exactly one log entry for the tag: the error for the missing bonded
        // device.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag(Bluetooth.TAG).single().type)
    }

    @Test
    fun menuExitStopsTheService() {
        usaPulsante(true)
        val main = apriMain().get()
        // PopupMenu serves only as a source of an empty Menu for onCreateOptionsMenu.
        val menu = PopupMenu(main, null).menu
        main.onCreateOptionsMenu(menu)
        main.onOptionsItemSelected(menu.findItem(R.id.action_exit))
        assertEquals(Bluetooth::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertTrue(main.isFinishing)
    }
}
