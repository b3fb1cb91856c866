/*
 * Adapts a receiver into a no-argument function that casts it to HomePresenter and calls
 * dismissSnackbar.
 */
package home

import kotlin.jvm.internal.q_2

internal class DismissSnackbarReference(receiver: Any?) :
    q_2(0, receiver, HomePresenter::class.java, "dismissSnackbar", "dismissSnackbar()V", 0),
    Function0<Unit> {

    override fun invoke() {
        (receiver as HomePresenter).dismissSnackbar()
    }
}
