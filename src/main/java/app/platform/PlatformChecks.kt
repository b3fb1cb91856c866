package app.platform

import platform.PlatformType
import platform.SystemInfo

/** Both platforms the app runs on are phones. */
fun SystemInfo.isMobile(): Boolean = type == PlatformType.ANDROID || type == PlatformType.IOS

/** Saving to the gallery is offered on every mobile platform. */
fun SystemInfo.supportsDownload(): Boolean = isMobile()

/** Only Android lets an app set the wallpaper itself; elsewhere the preview offers a download. */
fun canApplyWallpaper(systemInfo: SystemInfo): Boolean = systemInfo.type == PlatformType.ANDROID
