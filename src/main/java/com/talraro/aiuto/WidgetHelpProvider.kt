/*
 * Turns a home-screen widget button into a timed alert. Each widget's button sends a broadcast
 * back to this provider, and each press flips a shared flag. A press that sets the flag starts a
 * foreground service, enqueues help work, and runs a main-thread countdown that ticks once a
 * second, flashing red and white and beeping, then turns the button green and plays a siren. A
 * second press clears the flag, and the running loop resets the widget on its next tick. The state
 * shared between presses and runnables lives in the companion object.
 */
package com.talraro.aiuto

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

class WidgetHelpProvider : AppWidgetProvider() {
    companion object {
        const val TAG = "WidgetHelpProvider"
        const val ACTION_HELP = "com.talraro.aiuto.ACTION_HELP"
        const val ACTION_PRESS_WIDGET = "com.talraro.aiuto.ACTION_PRESS_WIDGET"
        /**
         * A single flag for the whole process, shared by every widget instance; it is not
         * persisted, so it starts false again in a new process.
         */
        var buttonPressed = false
        var pressione = 0 // Ogni pressione avvia un nuovo countdown; i precedenti si fermano
        /**
         * Used both as the countdown length and as how long the green state lasts: 10000 ms gives
         * ten one-second ticks, then ten seconds of green.
         */
        const val GREEN_DURATION = 10000L // Durata del cambio di colore in ms
        const val JOB_ID = 1001
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_help)

            val intent = Intent(context, WidgetHelpProvider::class.java).apply {
                action = ACTION_PRESS_WIDGET
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The per-widget data URI makes each intent distinct under Intent.filterEquals, so
                // instances do not share one PendingIntent; the request code differs per widget as
                // well.
                data = Uri.parse("custom://widgethelpprovider/press/$appWidgetId")
            }

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
            // FLAG_IMMUTABLE stops the sender from altering the intent.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            views.setOnClickPendingIntent(R.id.widgetHelpButton, pendingIntent)

            // Imposta il colore iniziale del pulsante
            views.setInt(R.id.widgetHelpButton, "setBackgroundColor", Color.WHITE)
            // Aggiorna il widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
            Log.d(TAG, "Widget updated: $appWidgetId")
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The superclass dispatches the standard widget broadcasts, such as the update that
        // reaches onUpdate; custom actions are handled below.
        super.onReceive(context, intent)

        if (intent.action == ACTION_PRESS_WIDGET) {
            // Cambia lo stato del pulsante
            buttonPressed = !buttonPressed

            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return

            // Avvia foreground service, solo alla pressione che avvia il countdown, non a quella che lo annulla
            if (buttonPressed) {
                startBackgroundServiceSafely(context)
                WidgetAssistJobService.enqueueWork(context, Intent(ACTION_HELP))
            }

            val appWidgetManager = AppWidgetManager.getInstance(context)
            var elapsedTime = 0L
            var isRed = false
            // Each loop keeps its own press number. When a newer press bumps the counter, the
            // older loop sees the mismatch on its next tick and exits without touching the widget.
            val questaPressione = ++pressione

            // Gestione del countdown e del cambio di colore
            val handler = Handler(Looper.getMainLooper())
            handler.post(object : Runnable {
                override fun run() {
                    if (questaPressione != pressione) return
                    // buttonPressed is shared by every widget instance, so a second press on any
                    // widget stops the loop started by the first; a newer press ends the older loop.
                    if (!buttonPressed) {
                        // Se il pulsante non è premuto, ferma il countdown e riporta il widget allo stato iniziale
                        val views = RemoteViews(context.packageName, R.layout.widget_help)
                        views.setInt(R.id.widgetHelpButton, "setBackgroundColor", Color.WHITE)
                        views.setTextViewText(R.id.widgetCountdownText, "")
                        views.setViewVisibility(R.id.widgetCountdownText, View.GONE)
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                        Log.d(TAG, "Widget reset to initial state after interruption.")
                        buttonPressed = false
                        return
                    }

                    // Continua il countdown e mostra i secondi in basso
                    if (elapsedTime < GREEN_DURATION) {
                        elapsedTime += 1000L // Incrementa il tempo trascorso di 1 secondo
                        // Worked example: the first tick makes elapsedTime 1000 and shows 9; the
                        // tenth makes it 10000 and shows 0; the eleventh tick fails the check
                        // above and takes the green branch.
                        val secondsLeft = (GREEN_DURATION - elapsedTime) / 1000L

                        // Alterna tra rosso e bianco
                        isRed = !isRed
                        val views = RemoteViews(context.packageName, R.layout.widget_help)
                        val color = if (isRed) Color.RED else Color.WHITE
                        views.setInt(R.id.widgetHelpButton, "setBackgroundColor", color)
                        views.setTextViewText(R.id.widgetCountdownText, "  $secondsLeft")
                        views.setViewVisibility(R.id.widgetCountdownText, View.VISIBLE)
                        appWidgetManager.updateAppWidget(appWidgetId, views)

                        playBeep(context)
                        // Reposting this same object keeps elapsedTime and isRed, which the
                        // closure captured, across ticks.
                        handler.postDelayed(this, 1000L)
                    } else {
                        // Fine del countdown; pulsante verde con sirena
                        Log.d(TAG, "Countdown completed for widget: $appWidgetId")
                        val views = RemoteViews(context.packageName, R.layout.widget_help)
                        views.setInt(R.id.widgetHelpButton, "setBackgroundColor", Color.GREEN)
                        views.setViewVisibility(R.id.widgetCountdownText, View.GONE)
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                        playSirena(context)

                        // Riporta il widget allo stato iniziale dopo 10 secondi
                        Handler(Looper.getMainLooper()).postDelayed({
                            val resetViews = RemoteViews(context.packageName, R.layout.widget_help)
                            resetViews.setInt(R.id.widgetHelpButton, "setBackgroundColor", Color.WHITE)
                            resetViews.setViewVisibility(R.id.widgetCountdownText, View.GONE)
                            appWidgetManager.updateAppWidget(appWidgetId, resetViews)
                            Log.d(TAG, "Widget reset to initial state after countdown.")
                        }, GREEN_DURATION)

                        // Clearing the flag here means the next press sets it again and starts a
                        // new alert instead of cancelling one.
                        buttonPressed = false
                    }
                }
            })
        }
    }

    /**
     * Any exception from starting the service is logged and swallowed, so the work enqueue and the
     * countdown in onReceive still run.
     */
    private fun startBackgroundServiceSafely(context: Context) {
        try {
            val serviceIntent = Intent(context, BackgroundService::class.java).apply {
                putExtra("tipoInvio", "helpButton") // Passa il parametro desiderato
            }
            ContextCompat.startForegroundService(context, serviceIntent)
            Log.d(TAG, "Foreground service started successfully.")
        } catch (e: Exception) {
            Log.e(TAG, "Error starting foreground service: ${e.message}")
        }
    }


    private fun playBeep(context: Context) {
        try {
            // Each call creates its own player, which is released when playback completes. If
            // create returns null, start throws, and the catch below logs the error.
            val mediaPlayer = MediaPlayer.create(context, R.raw.beep)
            mediaPlayer.start()
            mediaPlayer.setOnCompletionListener { it.release() }
        } catch (e: Exception) {
            Log.e(TAG, "Error playing beep: ${e.message}")
        }
    }

    /**
     * Follows the same create, start and release-on-completion pattern as playBeep, using the
     * siren resource.
     */
    private fun playSirena(context: Context) {
        try {
            val mediaPlayer = MediaPlayer.create(context, R.raw.sirena)
            mediaPlayer.start()
            mediaPlayer.setOnCompletionListener { it.release() }
        } catch (e: Exception) {
            Log.e(TAG, "Error playing sirena: ${e.message}")
        }
    }
}
