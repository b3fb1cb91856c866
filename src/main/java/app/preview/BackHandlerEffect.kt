package app.preview

import androidx.compose.runtime.DisposableEffectResult
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.backhandler.BackHandler

/**
 * Эффект для удаления обработчика нажатий "Назад" из диспетчера.
 *
 * @param dispatcher Диспетчер нажатий кнопки "Назад".
 * @param callback Обработчик нажатий.
 */
internal class BackHandlerEffect(
    private val dispatcher: BackHandler,
    private val callback: BackCallback
) : DisposableEffectResult {

    /**
     * Удаляет обработчик нажатий из диспетчера.
     */
    override fun dispose() {
        // Удалить обработчик нажатий из диспетчера.
        dispatcher.unregister(callback)
    }
}
