/*
 * Moves the next rating reminder to local midnight two days ahead, but only while the prompt is
 * marked shown and fewer than three showings are counted.
 */
package com.elremex.ringtone.utils

import java.util.Calendar

internal object ReminderAction {

    /**
     * Schedules the next reminder
     */
    fun scheduleNextReminder() {
        if (AppPrefs.isRateShown() && (AppPrefs.getShowCount() < 3)) {
            val cal = Calendar.getInstance()
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0

            // Called at 15:30 on the 10th, this stores midnight at the start of the 12th.
            cal.add(Calendar.DAY_OF_MONTH, 2)

            AppPrefs.setRateTime(cal.timeInMillis)
        }
    }
}
