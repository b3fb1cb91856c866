/*
 * Exposes the presenter's logOut as a () -> Unit callback through onLogOut.
 */
package app.ui

import app.rootnavigation.RootNavigationPresenter

class LogOutAction(
    private val receiver: RootNavigationPresenter
) : () -> Unit {
    override fun invoke() {
        onLogOut()
    }

    fun onLogOut() {
        receiver.logOut()
    }
}
