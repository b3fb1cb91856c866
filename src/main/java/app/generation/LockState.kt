/*
 * Lock states with an optional message, set only by Error.
 */
package app.generation

sealed class LockState(
    open val message: String? = null
){
    data object Locked: LockState()
    data object Unlocked: LockState()
    data object Unknown: LockState()
    data object Loading: LockState()
    data class Error(override val message: String?): LockState(message)

    companion object LockStateCompanion {
        /**
         * Unknown, Loading and Error run neither callback; being a companion member extension, it
         * needs the companion in scope.
         */
        inline fun LockState.whenLocked(onLocked: () -> Unit, onUnlocked: () -> Unit) {
            when(this) {
                Locked -> onLocked()
                Unlocked -> onUnlocked()
                else -> Unit
            }
        }
    }
}
