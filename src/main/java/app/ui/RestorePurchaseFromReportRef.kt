package app.ui

import app.rootnavigation.RootNavigationPresenter

/**
 * Forwards to the same refreshPurchases call as RestorePurchaseRef, but as a separate class.
 */
private class RestorePurchaseFromReportRef(
    private val receiver: RootNavigationPresenter
) : () -> Unit {
    override fun invoke() = receiver.refreshPurchases()
}
