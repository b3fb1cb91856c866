/*
 * Adapts RootNavigationPresenter.onBackClicked into a plain no-argument function value.
 */
package app.ui

import app.rootnavigation.RootNavigationPresenter

private class BackClickRef(
    private val receiver: RootNavigationPresenter
) : () -> Unit {
    override fun invoke() = receiver.onBackClicked()
}
