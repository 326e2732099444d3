/*
 * Checks and requests storage read and write permissions through EasyPermissions and checks the
 * arrays passed to the permission result callback. requestReadWritePermission returns true only
 * when both are already held. Otherwise it starts a request with code 200 and returns false, and
 * the caller must wait for the callback, where checkRequestPermissionResult decides the outcome.
 */
package com.elvafen.hciptvbasic.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.elvafen.core.Logger
import pub.devrel.easypermissions.EasyPermissions

object PermissionUtil {

    const val READ_WRITE_PERMISSION = 200

    /**
     * A javascript: URL template with one %s placeholder for the permission status.
     */
    const val JS_EVENT_READ_WRITE_PERMISSION_STATUS = "javascript:onReadWritePermissionStatus(%s)"

    fun requestReadWritePermission(activity: Activity): Boolean {
        val flag = EasyPermissions.hasPermissions(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        return if (!flag) {
            EasyPermissions.requestPermissions(
                activity,
                "需要申请读写权限",
                READ_WRITE_PERMISSION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            Logger.d("requestReadWritePermission(), don't have READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE Permissions");
            false
        } else {
            true
        }
    }

    @JvmStatic
    fun checkRequestPermissionResult(permissions: Array<String>, grantResults: IntArray): Boolean {
        // Verify that each required permission has been granted, otherwise return false.
        if (permissions.isEmpty() || grantResults.isEmpty() || permissions.size > grantResults.size) {
            return false
        }
        // Every result must be granted, whatever the permission names are; for example [GRANTED,
        // DENIED] returns false.
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
