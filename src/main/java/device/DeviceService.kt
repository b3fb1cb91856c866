/*
 * Declares an empty device-service contract and its Android implementation, which holds a Context.
 */
package device

import android.content.Context

/** Device-level services of the platform, provided by the app graph. */
interface DeviceService

class AndroidDeviceService(private val context: Context) : DeviceService
