/*
 * Tracks runtime permission state in memory. getStatus checks each permission and records it as
 * asked, updateStatus forgets the granted ones, and openAppSettings opens the app's system
 * settings page. The asked set lives in the object, so it lasts only as long as the process.
 */
package permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

enum class PermissionStatus { ALLOWED, NOT_GIVEN, DENIED_PERMANENTLY }

class PermissionStatuses(val statuses: Map<String, PermissionStatus>)

/** Runtime permission state: a permission asked before, refused and without rationale is denied permanently. */
object PermissionManager {
    private val asked = mutableSetOf<String>()

    fun updateStatus(context: Context, permissions: List<String>) {
        permissions.filter { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
            .forEach { asked.remove(it) }
    }

    fun getStatus(activity: Activity, permissions: List<String>) = PermissionStatuses(permissions.associateWith {
        when {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED -> PermissionStatus.ALLOWED
            // asked.add returns false when the permission was already recorded. Example: the first
            // call for an ungranted permission records it and returns NOT_GIVEN; a later call with
            // no rationale to show returns DENIED_PERMANENTLY.
            !asked.add(it) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) -> PermissionStatus.DENIED_PERMANENTLY
            else -> PermissionStatus.NOT_GIVEN
        }
    })

    fun openAppSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
