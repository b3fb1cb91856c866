/*
 * Declares extension functions that expose Android platform implementations as their interfaces,
 * and PrimaryFeature and SecondaryFeature as Feature. Each returns its receiver as it is, so the
 * interface value and the implementation are one object.
 */
package app.di

import features.PrimaryFeature
import features.SecondaryFeature
import model.Feature
import platform.AndroidCopyHandler
import platform.AndroidEmailHandler
import platform.AndroidLinkHandler
import platform.AndroidNotificationHandler
import platform.AndroidShareHandler
import platform.CopyHandler
import platform.EmailHandler
import platform.LinkHandler
import platform.NotificationHandler
import platform.ShareHandler
import preview.AndroidWallpaperSaver
import app.preview.WallpaperSaver
import signin.AndroidSignInClient
import signin.SignInClient

/**
 * Binds implementations to the interfaces they are exposed as.
 */
interface ReceiverScopes {
    /**
     * Each handler binding is an identity upcast; to change an implementation, change the receiver
     * type.
     */
    fun AndroidCopyHandler.bindCopyHandler(): CopyHandler = this

    fun AndroidEmailHandler.bindEmailHandler(): EmailHandler = this

    fun AndroidLinkHandler.bindLinkHandler(): LinkHandler = this

    fun AndroidNotificationHandler.bindNotificationHandler(): NotificationHandler = this

    fun AndroidShareHandler.bindShareHandler(): ShareHandler = this

    fun AndroidSignInClient.bindSignInClient(): SignInClient = this

    fun AndroidWallpaperSaver.bindWallpaperSaver(): WallpaperSaver = this

    /**
     * PrimaryFeature is exposed as Feature by three functions and SecondaryFeature by two, and all
     * five return their receiver unchanged.
     */
    fun PrimaryFeature.providePrimaryFeature(): Feature = this

    fun PrimaryFeature.bindPrimaryFeature(): Feature = this

    fun SecondaryFeature.provideSecondaryFeature(): Feature = this

    fun SecondaryFeature.bindSecondaryFeature(): Feature = this

    fun PrimaryFeature.exposePrimaryFeature(): Feature = this

}
