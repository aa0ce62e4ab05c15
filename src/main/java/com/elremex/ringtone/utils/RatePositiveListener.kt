package com.elremex.ringtone.utils

import c.a.a.b_2
import c.a.a.f

internal object RatePositiveListener : f.n {

    override fun a(dialog: f, which: b_2) {
        ReminderAction.scheduleNextReminder()
    }
}
