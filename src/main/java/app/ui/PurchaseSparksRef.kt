/*
 * Adapts RootNavigationPresenter.purchaseSparks into a function value taking the chosen Package.
 */
package app.ui

import app.rootnavigation.RootNavigationPresenter
import com.revenuecat.purchases.kmp.models.Package

private class PurchaseSparksRef(
    private val receiver: RootNavigationPresenter
) : (Package) -> Unit {
    override fun invoke(pkg: Package) = receiver.purchaseSparks(pkg)
}
