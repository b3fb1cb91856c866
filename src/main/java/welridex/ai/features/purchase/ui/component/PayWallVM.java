/*
 * Holds the paywall, purchase and loading state for a purchase screen and starts the work that
 * fills it. The constructor reads the optional "entitlementId" argument and takes one offer config
 * from the provider. It then launches a paywall-load task, sets a customer-info listener on the
 * shared Purchases instance, and launches a purchase-observing task, each given this view model.
 * onCleared sets the paywall state back to idle.
 */
package welridex.ai.features.purchase.ui.component;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import billing.PurchaseRepository;

import billingimpl.PurchaseRepositoryImpl;

import com.revenuecat.purchases.Purchases;

import defaults.EmptyListValue;

import offerprovider.OfferConfigProvider;

import offers.OfferConfig;

import paywallrepo.PaywallRepository;

import paywallstate.PaywallIdle;
import paywallstate.PaywallState;

import paywalltasks.CustomerInfoListener;
import paywalltasks.LoadPaywallTask;
import paywalltasks.ObservePurchasesTask;

import purchasestate.PurchaseIdle;

import runtime.UiRuntime;

import scopes.ViewModelScopes;

import session.SessionStore;

import sessionimpl.SessionStoreImpl;

import state.ValueState;

import store.AppStore;

import support.CoreUtils;

import text.StringUtil;

import timber.log.Timber;

public final class PayWallVM extends ViewModel {
    public final String entitlementId;
    public final PurchaseRepository purchaseRepository;
    public final AppStore appStore;
    public final SessionStore sessionStore;
    public final PaywallRepository paywallRepository;
    public final OfferConfig offering;
    public final ValueState loadingState;
    public final ValueState paywallState;
    public final ValueState purchaseState;

    public PayWallVM(SavedStateHandle savedStateHandle, PurchaseRepositoryImpl purchaseRepository, AppStore appStore, SessionStoreImpl sessionStore,
            PaywallRepository paywallRepository, OfferConfigProvider offeringSource) {
        // Only savedStateHandle and appStore are null-checked; the other dependencies are stored
        // as given.
        CoreUtils.checkParam(savedStateHandle, "savedStateHandle");
        CoreUtils.checkParam(appStore, "appStore");
        this.purchaseRepository = purchaseRepository;
        this.appStore = appStore;
        this.sessionStore = sessionStore;
        this.paywallRepository = paywallRepository;
        loadingState = UiRuntime.mutableState(EmptyListValue.INSTANCE);
        paywallState = UiRuntime.mutableState(PaywallIdle.INSTANCE);
        purchaseState = UiRuntime.mutableState(PurchaseIdle.INSTANCE);
        // A missing entitlementId is not rejected and leaves the field null; the cast expects a
        // String when a value is present.
        entitlementId = (String) savedStateHandle.get("entitlementId");
        // The provider is called only here, so this instance keeps the single config it returned.
        offering = offeringSource.get();
        Timber.a.a(StringUtil.concat("EntitlementId: ", entitlementId));
        // All three states are assigned before this launch, because the task receives this view
        // model.
        UiRuntime.launch(ViewModelScopes.scopeOf(this), null, 0, new LoadPaywallTask(this, null), 3);
        // The listener holds this view model and is set on the shared Purchases instance, which is
        // not tied to the view model's scope.
        Purchases.Companion.getSharedInstance().setUpdatedCustomerInfoListener(new CustomerInfoListener(this));
        UiRuntime.launch(ViewModelScopes.scopeOf(this), null, 0, new ObservePurchasesTask(this, null), 3);
    }

    public final PaywallState getPaywallState() {
        // The cast throws ClassCastException if the state holds anything other than a
        // PaywallState.
        return (PaywallState) paywallState.getValue();
    }

    @Override
    public final void onCleared() {
        // Only the paywall state is reset here; the purchase and loading states and the Purchases
        // listener are left unchanged.
        PaywallIdle empty = PaywallIdle.INSTANCE;
        paywallState.setValue(empty);
    }
}
