/*
 * Android side of the image preview. applyWallpaper hands the call straight to ImageManager.
 * downloadAndSave runs a fixed pipeline: load the bitmap, write it to the cache to get a uri,
 * encode it to bytes, and pass both with a timestamped name to FileController.save. The save
 * result is then mapped onto the two callbacks, and exactly one of them runs unless a call throws.
 * requestStoragePermission builds a review manager from the activity and passes it to
 * requestReview.
 */
package app.preview

import com.google.android.play.core.review.ReviewManagerFactory
import app.AppActivity
import app.model.AppInfo
import files.FileController
import files.SaveRequest
import logging.Logger
import ui.about.Failure
import ui.about.MissingPermission
import ui.about.StoragePermissions.needsStoragePermission
import ui.about.StoragePermissions.requestStoragePermission
import ui.about.WallpaperTarget
import ui.about.requestReview
import wallpaper.ImageManager

/**
 * Класс для работы с сохранением обоев.
 * Реализует [ImagePreviewPlatform] для обработки взаимодействий, связанных с сохранением обоев.
 *
 * @param imageManager Manager для работы с изображениями.
 * @param fileController Manager для работы с файлами.
 * @param activity Активность приложения.
 * @param appInfo Информация о приложении.
 */
internal class AndroidImagePreviewPlatform(
    private val imageManager: ImageManager,
    private val fileController: FileController,
    private val activity: AppActivity,
    private val appInfo: AppInfo
) : ImagePreviewPlatform {
    /**
     * Применение обоев.
     * @param url URL изображения.
     * @param target Цель сохранения обоев.
     * @param lockScreen Флаг блокировки экрана.
     * @return Результат операции.
     */
    override suspend fun applyWallpaper(
        url: String, target: WallpaperTarget, lockScreen: Boolean
    ) = imageManager.applyWallpaper(url, target, lockScreen)

    /**
     * Скачивание и сохранение изображения.
     * @param url URL изображения.
     * @param onError Callback при ошибке.
     * @param onSuccess Callback при успехе.
     */
    override suspend fun downloadAndSave(
        url: String,
        onError: (String) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        // A null bitmap ends the call here, so nothing is converted or saved and the save request
        // below is never built.
        val bitmap = imageManager.loadBitmap(url, true) ?: run {
            onError("Failed to download image")
            return
        }
        // The cache copy's uri and the encoded bytes both go into the SaveRequest, so the bitmap
        // is loaded once and used twice.
        val uri = imageManager.saveToCache(bitmap).toString()
        val bytes = imageManager.encodeBitmap(bitmap, false)
        // The name differs only by the millisecond timestamp, so two saves started in the same
        // millisecond get the same file name.
        val fileName = "wallpaper_${System.currentTimeMillis()}.png"
        val request = SaveRequest(uri, bytes, fileName)
        val result = fileController.save(request, false)
        // A MissingPermission result reports the error and returns before onSuccess. The
        // permission dialog is requested only when a rationale should be shown; otherwise the
        // branch just logs.
        if (result is MissingPermission) {
            // The fixed text "MissingPermission" is what the error callback receives here.
            onError("MissingPermission")
            if (activity.needsStoragePermission()) {
                Logger.log("Trying to show permission request dialog")
                activity.requestStoragePermission()
            } else Logger.log("Permission already granted")
            return
        }
        if (result is Failure) {
            // A throwable with no message gives onError an empty string.
            onError(result.throwable.message.orEmpty())
            return
        }
        // onSuccess gets FileController.savedPath(), read after save has returned, not a value
        // taken from the result.
        onSuccess(fileController.savedPath())
    }

    /**
     * Создаёт объект через [ReviewManagerFactory.create] и передаёт его вместе с информацией
     * о приложении в [requestReview].
     */
    override fun requestStoragePermission() {
        val host = ReviewManagerFactory.create(activity)
        activity.requestReview(host, appInfo)
    }
}
