/*
 * Keeps one pending callback at a time. requestPermissions stores it and asks the system under a
 * fixed request code. onRequestPermissionsResult, which the activity forwards, hands the outcome
 * to that callback once and then drops it. init must run before checkPermission, which checks
 * through the stored Application.
 */
package com.elremex.ringtone.utils.permission

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions: asks the system and keeps the caller's callback until the activity forwards
 * the result to onRequestPermissionsResult.
 */
object PermissionHelper {
    /**
     * Results with any other code are ignored, so an activity can forward every permission result
     * here.
     */
    private const val requestCode = 200
    private lateinit var application: Application
    private var pending: PermissionCallback? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    fun checkPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun shouldShowRationale(activity: Activity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    fun requestPermission(activity: Activity, permission: String, callback: PermissionCallback) {
        requestPermissions(activity, arrayOf(permission), callback)
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>, callback: PermissionCallback) {
        // A second request before the first answer replaces the callback, so only the latest
        // caller hears back.
        pending = callback
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != this.requestCode) {
            return
        }
        // With no pending callback, for example after a result was already delivered, the result
        // is dropped.
        val callback = pending ?: return
        // Cleared before the call, so a callback that makes a new request can store its own
        // callback.
        pending = null
        // An empty result, as from an interrupted request, counts as denied, and one refusal among
        // several permissions denies them all.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onGranted()
        } else {
            callback.onDenied()
        }
    }
}
