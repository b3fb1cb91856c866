/*
 * Exposes the paywall's purchase state and spark balance to the UI and forwards purchase and reset
 * calls to a PurchaseStore kept in the instance keeper, so the same store and flows survive when
 * the component is recreated. A purchase first checks authentication, moves the state to Loading
 * and starts a store purchase whose callbacks set the final state. On success the product ids are
 * submitted to the PurchaseManager before the state becomes Success. Building the store also
 * installs it as the shared Purchases delegate, which reacts to customer-info updates.
 */
package app.paywall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackHandlerOwner
import com.arkivanov.essenty.instancekeeper.InstanceKeeper

import app.generation.DialogState
import app.generation.ErrorDialogType
import app.generation.LoadState
import app.model.isAuthenticated

import ui.about.DispatchersProvider

import preferences.UserPreferences

import app.core.PurchaseManager

import app.auth.AuthGateway

import logging.Logger

import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.PurchasesDelegate
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.Package
import com.revenuecat.purchases.kmp.models.PurchasesError
import com.revenuecat.purchases.kmp.models.StoreProduct
import com.revenuecat.purchases.kmp.models.StoreTransaction

class PaywallComponent(
    private val componentContext: ComponentContext,
    private val ownerId: String?,
    private val authGateway: AuthGateway,
    private val appStore: UserPreferences,
    private val dispatchersProvider: DispatchersProvider,
    private val repository: PurchaseManager
) : ComponentContext by componentContext, BackHandlerOwner {
    // Retained across configuration changes by the instance keeper
    private val store: PurchaseStore = instanceKeeper.get(PurchaseStore::class) as PurchaseStore? ?: PurchaseStore(
        authGateway,
        appStore,
        dispatchersProvider,
        repository
    ).let {
        // put only runs when get returned nothing, so one store is registered under its class key
        // and reused on later lookups; let hands that same instance back to store.
        instanceKeeper.put(PurchaseStore::class, it)
        it
    }

    /**
     * Both flows come from the retained store, so a recreated component observes the same ongoing
     * state.
     */
    val state = store.paywallState
    val sparkBalance = store.sparkBalance

    fun purchase(pkg: Package) {
        store.purchase(pkg)
    }
    fun resetState() {
        store.resetState()
    }

    class PurchaseStore(
        private val authGateway: AuthGateway,
        private val appStore: UserPreferences,
        dispatchersProvider: DispatchersProvider,
        private val repository: PurchaseManager
    ) : InstanceKeeper.Instance {
        /**
         * SupervisorJob keeps one failed launch from cancelling the scope and its other launches;
         * all work runs on the io dispatcher.
         */
        private val scope = CoroutineScope(SupervisorJob() + dispatchersProvider.io)

        private val mutableState = MutableStateFlow<LoadState>(LoadState.None)
        val paywallState = mutableState.asStateFlow()

        /**
         * Holds null until totalSparks emits; collection stops 5 seconds after the last subscriber
         * leaves and restarts on the next subscription.
         */
        val sparkBalance = appStore.totalSparks
            .stateIn(
                scope = scope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = null
            )

        init {
            // Setting the delegate on the shared instance replaces any delegate set earlier, so
            // callbacks reach the store constructed most recently.
            Purchases.sharedInstance.delegate = object : PurchasesDelegate {
                override fun onCustomerInfoUpdated(customerInfo: CustomerInfo) {
                    scope.launch {
                        Logger.debug("PurchasesDelegate onCustomerInfoUpdated")
                        appStore.resetRefreshPurchase()
                    }
                }

                // Promo purchases are only logged, and startPurchase is never invoked.
                override fun onPurchasePromoProduct(
                    product: StoreProduct,
                    startPurchase: (
                        onError: (error: PurchasesError, userCancelled: Boolean) -> Unit,
                        onSuccess: (storeTransaction: StoreTransaction, customerInfo: CustomerInfo) -> Unit
                    ) -> Unit
                ) {
                    Logger.debug("PurchasesDelegate onPurchasePromoProduct")
                }
            }
        }

        /**
         * Cancelling the scope stops pending launches and the sparkBalance sharing.
         */
        override fun onDestroy() {
            scope.cancel()
        }

        fun purchase(pkg: Package) {
            scope.launch {
                // An unauthenticated user gets an Error without passing through Loading, and no
                // purchase is started.
                when (authGateway.getAuthStatus().isAuthenticated()) {
                    false -> mutableState.update { LoadState.Error("Unauthorized User") }
                    else -> {
                        mutableState.update { LoadState.Loading }
                        // The call returns right away and the result comes through the callbacks,
                        // so the state stays Loading until one of them runs.
                        Purchases.sharedInstance.purchase(
                            pkg,
                            onError = { error, cancelled -> handlePurchaseError(error, cancelled) },
                            onSuccess = { storeTransaction, customerInfo ->
                                handlePurchaseSuccess(
                                    storeTransaction,
                                    customerInfo
                                )
                            }
                        )
                    }
                }
            }
        }

        private fun handlePurchaseError(error: PurchasesError, cancelled: Boolean) {
            // A user cancellation returns to None with no error shown; any other failure sets a
            // retryable error and logs both messages.
            if (cancelled) {
                Logger.info("User cancelled")
                mutableState.update { LoadState.None }
            } else {
                mutableState.update { LoadState.Error("Something went wrong!", enableRetry = true) }
                Logger.error("Error: ${error.message}")
                Logger.error("Error: ${error.underlyingErrorMessage}")
            }
        }

        private fun handlePurchaseSuccess(
            storeTransaction: StoreTransaction,
            customerInfo: CustomerInfo
        ) {
            Logger.info("Purchase Success: $storeTransaction")
            // The success callback is not a coroutine, so submission runs in a new launch.
            // Example: product ids a and b are sent as "a,b". Success is set only if
            // submitPurchase returns without throwing.
            scope.launch {
                try {
                    repository.submitPurchase(storeTransaction.productIds.joinToString(","))
                    mutableState.update { LoadState.Success }
                } catch (e: Exception) {
                    // Any exception from the submission turns into an error state, even though the
                    // store purchase itself went through.
                    setPurchaseError(storeTransaction, e)
                }
            }
        }

        private fun setPurchaseError(transaction: StoreTransaction, e: Exception) {
            // Unlike the plain error in handlePurchaseError, this state also carries a dialog
            // built from the transaction and the exception, and retry stays enabled.
            mutableState.value = LoadState.Error(
                message = "Something went wrong!",
                enableRetry = true,
                dialog = DialogState.create(
                    ErrorDialogType.fromPurchase(transaction, e)
                )
            )
        }

        fun resetState() {
            // Sets None from any state, including Loading; a purchase still in flight can
            // overwrite it when its callback runs.
            mutableState.update { LoadState.None }
        }
    }
}
