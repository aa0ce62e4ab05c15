/*
 * Stores a ringtone type, title and path taken from a positional params list, then opens either
 * the contact picker or the system write-settings screen and applies the ringtone through
 * saveRingtone when the matching result returns in onActivityResult. The three stored fields carry
 * state from the launch to the result callback, so a launch method must run before its result
 * arrives. onStop may raise pendingReturn, and the next onResume consumes it by calling
 * MusicService.onReturnToApp once. Permission results go straight to PermissionHelper.
 */
package com.elremex.ringtone

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.elremex.ringtone.service.PlaybackService
import com.elremex.ringtone.utils.EventObserver
import com.elremex.ringtone.utils.RingtoneUtils.isAppInForeground
import com.elremex.ringtone.utils.RingtoneUtils.isRated
import com.elremex.ringtone.utils.RingtoneUtils.saveRingtone
import com.elremex.ringtone.utils.permission.PermissionHelper

/**
 * 基础 Activity：处理设置铃声时的联系人选择与写入系统设置授权
 */
abstract class RingtoneActivity : AppCompatActivity(), EventObserver {

    /**
     * Holds the value from the latest pickContact or requestWriteSettings call until
     * onActivityResult reads it; a second launch before the first result overwrites it.
     */
    private var ringtoneType = 0
    private var pendingReturn = false
    /**
     * The two request codes must differ, because onActivityResult tells the launches apart only by
     * these values.
     */
    private val writeSettingsRequest = 100
    private val pickContactRequest = 101
    private var ringtoneTitle = ""
    private var ringtonePath = ""

    /**
     * 打开联系人，获得指定的联系人，请求Code
     */
    fun pickContact(params: List<Any>) {
        // params is positional: index 0 must be an Int and indexes 1 and 2 Strings. A wrong type
        // throws ClassCastException, and fewer than three elements throws
        // IndexOutOfBoundsException.
        this.ringtoneType = params.get(0) as Int
        this.ringtoneTitle = params.get(1) as String
        this.ringtonePath = params.get(2) as String
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        startActivityForResult(intent, pickContactRequest)
    }

    fun setPendingReturn(pending: Boolean) {
        pendingReturn = pending
    }

    /**
     * 请求写入系统设置的权限，授权后在 onActivityResult 中设置铃声
     */
    fun requestWriteSettings(params: List<Any>) {
        this.ringtoneType = params.get(0) as Int
        this.ringtoneTitle = params.get(1) as String
        this.ringtonePath = params.get(2) as String
        // The package: URI opens the write-settings entry for this app's own package.
        val localIntent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName"))
        startActivityForResult(localIntent, writeSettingsRequest)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == writeSettingsRequest) {
            // Settings.System.canWrite exists only from API 23, so below that a write-settings
            // result saves nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the current canWrite answer decides; resultCode is not checked for this
                // request.
                if (Settings.System.canWrite(this)) {
                    saveRingtone(this, this.ringtoneType, this.ringtoneTitle,
                            this.ringtonePath)
                }
            }
        } else if (requestCode == pickContactRequest) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // This path always passes type 1, not the stored ringtoneType, along with the
                    // picked contact's URI from data.data.
                    saveRingtone(this, 1, this.ringtoneTitle,
                            this.ringtonePath, data.data)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        super.onStop()
        // pendingReturn is raised only when all three checks come back false.
        if (!isAppInForeground() && !com.elremex.ringtone.service.MusicService.isRunning()
                && !isRated()) {
            pendingReturn = true
        }
        PlaybackService.onActivityStopped()
    }

    override fun onResume() {
        super.onResume()
        if (pendingReturn) {
            com.elremex.ringtone.service.MusicService.onReturnToApp()
        }
        // Cleared on every resume, so onReturnToApp runs at most once per stop and resume; this
        // also drops a value set through setPendingReturn.
        pendingReturn = false
    }
}
