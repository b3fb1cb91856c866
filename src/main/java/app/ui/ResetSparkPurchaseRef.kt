/*
 * Adapts RootNavigationPresenter.resetSparkPurchaseState into a plain no-argument function value.
 */
package app.ui

import app.rootnavigation.RootNavigationPresenter

private class ResetSparkPurchaseRef(
    private val receiver: RootNavigationPresenter
) : () -> Unit {
    override fun invoke() = receiver.resetSparkPurchaseState()
}
