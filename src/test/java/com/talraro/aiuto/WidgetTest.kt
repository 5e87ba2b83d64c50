/*
 * Tests the help widget placed through the shadow AppWidgetManager. A press starts
 * BackgroundService with tipoInvio "helpButton", schedules one job with ID 1001 and shows a
 * countdown on a red button. After ten seconds the button turns green with the countdown hidden,
 * and after ten more it is white again. A second press cancels the countdown, and the job
 * service's handler logs the request.
 */
package com.talraro.aiuto

import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import java.time.Duration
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
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private var id = 0

    @Before
    fun setUp() {
        // buttonPressed is static, so it is reset to keep a press from carrying into the next
        // test.
        WidgetHelpProvider.buttonPressed = false
        // Any MediaPlayer in the shadow gets a 300 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        id = widgets.createWidget(WidgetHelpProvider::class.java, R.layout.widget_help)
    }

    /**
     * The button background must be a ColorDrawable, or the cast fails.
     */
    private fun colore() = (widgets.getViewFor(id).findViewById<View>(R.id.widgetHelpButton).background as ColorDrawable).color
    private fun conto() = widgets.getViewFor(id).findViewById<TextView>(R.id.widgetCountdownText)
    private fun premi() = widgets.getViewFor(id).findViewById<View>(R.id.widgetHelpButton).performClick()
    /**
     * Advances the main looper's fake clock, running the widget's timed steps.
     */
    private fun aspettaSecondi(secondi: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondi))

    @Test
    fun placedWidgetIsWhite() {
        assertEquals(Color.WHITE, colore())
    }

    @Test
    fun pressCountsDownAndSendsHelp() {
        premi()
        shadowOf(Looper.getMainLooper()).idle()
        val avvio = shadowOf(app).nextStartedService
        assertEquals(BackgroundService::class.java.name, avvio.component?.className)
        // Neither "whatsapp" nor "sms", so the service takes its emergency-contact branch.
        assertEquals("helpButton", avvio.getStringExtra("tipoInvio"))
        assertEquals(1001, app.getSystemService(JobScheduler::class.java).allPendingJobs.single().id)
        assertEquals(Color.RED, colore())
        // The countdown text is compared exactly, including two leading spaces.
        assertEquals("  9", conto().text.toString())

        aspettaSecondi(1)
        assertEquals(Color.WHITE, colore())
        assertEquals("  8", conto().text.toString())
        aspettaSecondi(9)
        assertEquals(Color.GREEN, colore())
        assertEquals(View.GONE, conto().visibility)
        aspettaSecondi(10)
        assertEquals(Color.WHITE, colore())
        assertTrue(ShadowLog.getLogsForTag(WidgetHelpProvider.TAG).none { it.type == Log.ERROR })
    }

    @Test
    fun secondPressStopsTheCountdown() {
        premi()
        shadowOf(Looper.getMainLooper()).idle()
        // Removes the first press's service start so the check below sees only what happens after
        // the second press.
        shadowOf(app).nextStartedService
        premi()
        aspettaSecondi(1)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(Color.WHITE, colore())
        assertEquals("", conto().text.toString())
        assertEquals(View.GONE, conto().visibility)
    }

    @Test
    fun jobLogsTheRequest() {
        val service = Robolectric.buildService(WidgetAssistJobService::class.java).create().get()
        // onHandleWork is not public, so it is invoked by reflection with the help action.
        WidgetAssistJobService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, Intent(WidgetHelpProvider.ACTION_HELP))
        assertEquals("Assistance requested!", ShadowLog.getLogsForTag("WidgetAssistJobService").single().msg)
    }
}
