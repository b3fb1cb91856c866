/*
 * Wraps the presenter's deleteAccount as a () -> Unit callback; invoke forwards to
 * onDeleteAccount.
 */
package app.ui

import app.rootnavigation.RootNavigationPresenter

class DeleteAccountAction(
    private val receiver: RootNavigationPresenter
) : () -> Unit {
    override fun invoke() {
        onDeleteAccount()
    }

    fun onDeleteAccount() {
        receiver.deleteAccount()
    }
}
