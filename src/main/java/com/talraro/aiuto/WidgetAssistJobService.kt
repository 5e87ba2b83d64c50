/*
 * Runs widget requests as queued background work. enqueueWork schedules an intent under the fixed
 * job id 1001. onHandleWork, run off the main thread, only logs when the action equals
 * WidgetHelpProvider.ACTION_HELP and ignores any other action.
 */
package com.talraro.aiuto

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService

class WidgetAssistJobService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val action = intent.action
        if (action == WidgetHelpProvider.ACTION_HELP) {
            Log.d("WidgetAssistJobService", "Assistance requested!")
        }
    }

    companion object {
        private const val JOB_ID = 1001

        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(context, WidgetAssistJobService::class.java, JOB_ID, intent)
        }
    }
}
