/*
 * Clears the shared rated flag whenever the rating dialog closes, for whatever reason.
 */
package com.elremex.ringtone.utils

import android.content.DialogInterface

internal object RateDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        RingtoneUtils.setRated(false)
    }
}
