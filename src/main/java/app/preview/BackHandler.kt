package app.preview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.backhandler.BackHandler

/**
 * Обрабатывает нажатие на кнопку "Назад" (BackHandler).
 * Позволяет установить или снять обработчик событий для кнопки "Назад".
 * @param backHandler Диспетчер обработки нажатий кнопки "Назад".
 * @param enabled Флаг, указывающий, включен ли обработчик.
 * @param onBack Callback для обработки нажатия "Назад".
 */
@Composable
internal fun BackHandler(backHandler: BackHandler, enabled: Boolean = true, onBack: () -> Unit) {
    // Holding onBack in updated state lets the once-created callback always invoke the latest
    // lambda without being rebuilt.
    val currentOnBack = rememberUpdatedState(onBack)
    // Создаем обработчик нажатий кнопки "Назад"
    val backCallback = remember {
        // With no keys, this callback is built once. Later changes to enabled reach it only
        // through the SideEffect below.
        BackCallback(isEnabled = enabled) { currentOnBack.invokeOnBack() }
    }
    // Включаем или выключаем обработчик нажатий
    SideEffect { backCallback.setHandlerEnabled(enabled) }
    // Регистрируем обработчик в диспетчере и снимаем при завершении компонента
    DisposableEffect(backHandler) { backHandler.registerBackHandler(backCallback) }
}

/**
 * Вызывает текущий обработчик нажатий.
 */
private fun State<() -> Unit>.invokeOnBack() = this.value.invoke()

/**
 * Включает или выключает обработчик нажатий.
 * @param enabled Флаг, указывающий, включен ли обработчик.
 */
private fun BackCallback.setHandlerEnabled(enabled: Boolean) {
    this.isEnabled = enabled
}

/**
 * Расширение для регистрации обработчика нажатий в диспетчере.
 * @param onBackCallback Обработчик нажатий.
 * @return Эффект, который снимает обработчик из диспетчера.
 */
private fun BackHandler.registerBackHandler(onBackCallback: BackCallback): DisposableEffectResult {
    // The returned effect removes this same callback, so it runs when the dispatcher key changes
    // or the composable leaves composition.
    register(onBackCallback)
    return BackHandlerEffect(this, onBackCallback)
}
