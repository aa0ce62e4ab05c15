/*
 * Implemented by callers of PermissionHelper, which calls one of the two methods for each result
 * it delivers.
 */
package com.elremex.ringtone.utils.permission

/**
 * The answer to a permission request: onGranted when everything asked was granted.
 */
interface PermissionCallback {
    fun onGranted()

    fun onDenied()
}
