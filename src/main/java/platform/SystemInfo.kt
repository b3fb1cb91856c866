/*
 * Describes the running platform; AndroidSystemInfo always reports ANDROID, and crossfadeImages
 * returns true only for that type.
 */
package platform

/** The operating system the app runs on; parts of the app pick URLs, labels and keys by it. */
enum class PlatformType {
    ANDROID,
    IOS
}

/** What the app knows of the device it runs on. */
interface SystemInfo {
    val type: PlatformType
}

class AndroidSystemInfo : SystemInfo {
    override val type: PlatformType = PlatformType.ANDROID
}

/** Images cross-fade in on Android. */
fun crossfadeImages(system: SystemInfo): Boolean = system.type == PlatformType.ANDROID
