/*
 * Adapts RootNavigationPresenter.resetRemixState into a no-argument function value for
 * GenerationPanel.
 */
package app.ui

import app.rootnavigation.RootNavigationPresenter

internal class ResetRemixStateRef(
    private val receiver: RootNavigationPresenter
) : () -> Unit {
    override fun invoke() = receiver.resetRemixState()
}
