/*
 * Forwards a bound receiver's config and component context to HomePresenter.createScreen as a
 * two-argument function returning the resulting NavItem.
 */
package home

import com.arkivanov.decompose.ComponentContext
import kotlin.jvm.internal.FunctionReference

private class CreateScreenReference(receiver: Any) : FunctionReference(
    2,
    receiver,
    HomePresenter::class.java,
    "createScreen",
    "createScreen(Ltruestudio/ai/shared/features/home/HomePresenter\$BottomNavigationConfig;Lcom/arkivanov/decompose/ComponentContext;)Ltruestudio/ai/shared/features/home/BottomNavigationScreen;",
    0
), Function2<HomePresenter.BottomNavigationConfig, ComponentContext, NavItem> {
    /**
     * The receiver is cast on every call, so a non-HomePresenter receiver throws
     * ClassCastException.
     */
    override fun invoke(p1: HomePresenter.BottomNavigationConfig, p2: ComponentContext): NavItem =
        (receiver as HomePresenter).createScreen(
            p1,
            p2
        )
}
