/*
 * Decides whether write-external-storage permission is still needed, and acts on it.
 * needsStoragePermission checks the platform level and the grant state. requestStoragePermission
 * reads the status that PermissionManager reports, then either does nothing, requests the
 * permission, or opens app settings with a toast. findActivity walks context wrappers to reach an
 * Activity.
 */
package ui.about

import permission.PermissionManager
import permission.PermissionStatus

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object StoragePermissions {

    fun Context.findActivity(): Activity? {
        var currentContext = this
        // Unwraps baseContext until an Activity is reached. A context that is neither an Activity
        // nor a ContextWrapper yields null.
        while (currentContext !is Activity) {
            if (currentContext !is ContextWrapper) return null
            currentContext = currentContext.baseContext
        }
        return currentContext
    }

    fun Context.needsStoragePermission(): Boolean {
        // Permission is needed only below Android Q (API 29), and only while it is not yet
        // granted.
        val permissionNeeded: Boolean =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                true // Below Android Q and the permission is not granted yet
            } else {
                false // Android Q and later, or the permission is already granted
            }

        // When no request is needed, the permission is passed to PermissionManager.updateStatus
        // before returning false.
        if (!permissionNeeded) PermissionManager.updateStatus(this, listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))

        return permissionNeeded
    }

    fun Activity.requestStoragePermission() {
        // Only one permission is queried, so first() takes its single status. It throws if the
        // statuses map comes back empty.
        val status = PermissionManager.getStatus(this, listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)).statuses.values.first()
        when (status) {
            PermissionStatus.ALLOWED -> {
                // Already granted, nothing to do
            }
            // The request code 0 is what the activity's permission-result callback receives.
            PermissionStatus.NOT_GIVEN -> {
                // Request the permission
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
            }
            PermissionStatus.DENIED_PERMANENTLY -> {
                // Open app settings
                PermissionManager.openAppSettings(this)
                // The toast is posted through runOnUiThread, so it shows on the main thread
                // whichever thread calls this.
                runOnUiThread {
                    showStorageToast(this)
                }
            }
        }
    }


    /**
     * Shows a long toast asking the user to grant storage permission by hand, for saving
     * wallpaper.
     */
    private fun showStorageToast(activity: Activity) {
        Toast.makeText(activity,"In order to save wallpaper, " +
                "app needs storage permission. Please grant it manually. ",Toast.LENGTH_LONG).show()
    }


}
