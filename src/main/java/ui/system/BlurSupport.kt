package ui.system

import android.os.Build
import platform.PlatformType
import platform.SystemInfo

// Real blur (RenderEffect) needs Android 12 (API 31); below it the badges get Haze's fallback tint.
fun isBlurSupported(system: SystemInfo): Boolean = system.type != PlatformType.ANDROID || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
