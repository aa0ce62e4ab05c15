/*
 * A stateless dialog button callback: each click only asks ReminderAction to schedule the next
 * reminder, so one shared object can serve every dialog.
 */
package com.elremex.ringtone.utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object RateNegativeListener : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        ReminderAction.scheduleNextReminder()
    }
}
