/*
 * Asks ReminderAction to schedule the next reminder when the rating dialog is cancelled.
 */
package com.elremex.ringtone.utils

import android.content.DialogInterface

internal object RateCancelListener : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        ReminderAction.scheduleNextReminder()
    }
}
