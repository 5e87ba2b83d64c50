/*
 * Tests SettingsActivity's form and the menu entry that opens it. compila fills every field, ticks
 * SMS only and presses save. A valid form shows a toast, closes and reloads its values. An invalid
 * emergency address or phone number is refused with its own toast, and nothing is stored.
 */
package com.talraro.aiuto

import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupMenu
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = chiudiMain()

    /**
     * The email checkbox is left unticked so the reload can show that an unticked box stays off.
     */
    private fun compila(activity: SettingsActivity, email: String, phone: String) {
        activity.findViewById<EditText>(R.id.whoAreYouEditText).setText("Mario")
        activity.findViewById<EditText>(R.id.messageHelpEditText).setText("Sono caduto")
        activity.findViewById<EditText>(R.id.emergencyPhoneEditText).setText(phone)
        activity.findViewById<EditText>(R.id.emergencyEmailEditText).setText(email)
        activity.findViewById<EditText>(R.id.mailEditText).setText("mario@example.com")
        activity.findViewById<CheckBox>(R.id.useSmsCheckbox).isChecked = true
        activity.findViewById<android.view.View>(R.id.saveButton).performClick()
    }

    @Test
    fun savedSettingsComeBack() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // A number with spaces is accepted and comes back unchanged.
        compila(activity, "anna@example.com", "+39 333 1234567")
        assertEquals("Impostazioni salvate", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)

        val riaperta = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("Mario", riaperta.findViewById<EditText>(R.id.whoAreYouEditText).text.toString())
        assertEquals("+39 333 1234567", riaperta.findViewById<EditText>(R.id.emergencyPhoneEditText).text.toString())
        assertEquals("anna@example.com", riaperta.findViewById<EditText>(R.id.emergencyEmailEditText).text.toString())
        assertTrue(riaperta.findViewById<CheckBox>(R.id.useSmsCheckbox).isChecked)
        assertFalse(riaperta.findViewById<CheckBox>(R.id.useEmailCheckbox).isChecked)
    }

    @Test
    fun badEmergencyContactIsRefused() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Each toast is checked right after its attempt, since only the latest toast can be read.
        // The activity stays open after a refusal, so the same one is filled in again.
        compila(activity, "anna@", "+39 333 1234567")
        assertEquals("Indirizzo email di emergenza non valido", ShadowToast.getTextOfLatestToast())
        compila(activity, "anna@example.com", "chiama")
        assertEquals("Numero di telefono di emergenza non valido", ShadowToast.getTextOfLatestToast())

        assertFalse(activity.isFinishing)
        // Even the valid fields are not saved when one check fails.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("whoAreYou"))
    }

    @Test
    fun menuOpensSettings() {
        // Registered, so the main screen does not redirect to registration before the menu is
        // used.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isRegistered", true).commit()
        val main = apriMain().get()
        val menu = PopupMenu(main, null).menu
        main.onCreateOptionsMenu(menu)
        main.onOptionsItemSelected(menu.findItem(R.id.action_settings))
        // Choosing the settings item starts SettingsActivity.
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
