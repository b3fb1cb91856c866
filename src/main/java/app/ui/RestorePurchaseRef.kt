/*
 * Adapts RootNavigationPresenter.refreshPurchases into a plain no-argument function value.
 */
package app.ui

import app.rootnavigation.RootNavigationPresenter

private class RestorePurchaseRef(
    private val receiver: RootNavigationPresenter
) : () -> Unit {
    override fun invoke() = receiver.refreshPurchases()
}
