package app.preview

import androidx.compose.runtime.DisposableEffectResult
import com.arkivanov.essenty.backhandler.BackCallback as OnBackCallback
import com.arkivanov.essenty.backhandler.BackHandler as OnBackDispatcher

/**
 * Эффект для удаления обработчика нажатий "Назад" из диспетчера.
 *
 * @param dispatcher Диспетчер нажатий кнопки "Назад".
 * @param callback Обработчик нажатий.
 */
internal class BackHandlerEffect(
    private val dispatcher: OnBackDispatcher,
    private val callback: OnBackCallback
) : DisposableEffectResult {

    /**
     * Удаляет обработчик нажатий из диспетчера.
     */
    override fun dispose() {
        // Удалить обработчик нажатий из диспетчера.
        dispatcher.unregister(callback)
    }
}
