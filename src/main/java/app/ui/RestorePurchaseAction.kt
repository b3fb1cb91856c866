package app.ui

import app.rootnavigation.RootNavigationPresenter

/**
 * Lets the presenter's refreshPurchases be passed wherever a () -> Unit callback is expected.
 */
class RestorePurchaseAction(private val receiver: RootNavigationPresenter) :
    (() -> Unit) {
    override fun invoke() = receiver.refreshPurchases()
}
