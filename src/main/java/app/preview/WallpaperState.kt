package app.preview

import app.generation.LoadState

/**
 * Представляет состояние загрузки и применения обоев для изображения.
 * Состояния: Applying (загрузка и применение обоев), Applied (успешное применение), Failed (ошибка применения).
 */
sealed interface WallpaperState {

    /**
     * Состояние загрузки и применения обоев для изображения.
     * @param index Индекс изображения в списке.
     */
    data class Applying(val index: Int = -1) : WallpaperState

    /**
     * Состояние успешного применения обоев.
     * @param showSuccessMessage Флаг показа сообщения об успешном применении.
     */
    data class Applied(val showSuccessMessage: Boolean = true) : WallpaperState

    /**
     * Состояние ошибки применения обоев.
     */
    data object Failed : WallpaperState

    /**
     * Состояние бездействия.
     */
    data object Idle : WallpaperState

    /**
     * Преобразует текущее состояние в [LoadState].
     */
    fun toUiState(): LoadState = when (this) {
        // The Applying index and the Applied showSuccessMessage flag are dropped here, so the UI
        // state cannot tell them apart.
        Idle -> LoadState.None
        is Applying -> LoadState.Loading
        is Applied -> LoadState.Success
        // Every failure maps to this same fixed message.
        Failed -> LoadState.Error("Failed to apply wallpaper")
    }
}
