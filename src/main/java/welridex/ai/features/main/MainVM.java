/*
 * Holds the app-level auth and sync states and two state flows. userFlow is derived from the
 * account's signed-in flag and starts false; appFlow follows the app store's loading flag and
 * starts true. A start job is launched once all fields are set. When the view model is cleared,
 * authState goes back to its initial value.
 */
package welridex.ai.features.main;

import account.AccountRepository;

import androidx.lifecycle.ViewModel;

import appstate.AppStore;

import authui.AuthUiState;

import billing.BillingRepository;

import builders.Builders;

import coroutines.TaskScope;

import flow.FlowSource;
import flow.SharingPolicy;
import flow.ValueFlow;

import ktx.ViewModelScopes;

import lang.KotlinSupport;

import loading.LoadState;

import premium.PremiumManager;

import screens.MainStartJob;

import sharing.SharingPolicies;

import signin.AuthClient;

import state.MutableUiState;

public final class MainVM extends ViewModel {
   public final AuthClient repository;
   public final AppStore appStore;
   public final PremiumManager billing;
   public final MutableUiState authState;
   public final MutableUiState syncState;
   public final ValueFlow userFlow;
   public final ValueFlow appFlow;
   public final MutableUiState showSignIn;

   public MainVM(AccountRepository repository, AppStore appStore, BillingRepository billing) {
      super();
      KotlinSupport.checkNotNullParameter(appStore, "appStore");
      this.repository = repository;
      this.appStore = appStore;
      this.billing = billing;
      this.authState = Builders.stateOf(AuthUiState.INITIAL);
      // Sync begins as Loading.
      this.syncState = Builders.stateOf(LoadState.Loading);
      FlowSource signedIn = repository.session.signedIn;
      TaskScope userScope = ViewModelScopes.scope(this);
      SharingPolicy userPolicy = SharingPolicies.whileSubscribed(5000L, 2);
      Boolean falseValue = false;
      // Until the signed-in flow emits, userFlow reads false, so the user counts as signed out.
      this.userFlow = KotlinSupport.stateIn(signedIn, userScope, userPolicy, falseValue);
      TaskScope appScope = ViewModelScopes.scope(this);
      SharingPolicy appPolicy = SharingPolicies.whileSubscribed(5000L, 2);
      Boolean trueValue = true;
      // Starts true so the app reads as loading until appStore.loading emits.
      this.appFlow = KotlinSupport.stateIn(appStore.loading, appScope, appPolicy, trueValue);
      // The sign-in prompt starts hidden.
      this.showSignIn = Builders.stateOf(falseValue);
      // Launched last because MainStartJob receives this view model, so every field is assigned
      // before it can run.
      Builders.launch(ViewModelScopes.scope(this), null, 0, new MainStartJob(this, null), 3);
   }

   @Override
   public final void onCleared() {
      AuthUiState initial = AuthUiState.INITIAL;
      // Only authState is reset; syncState and showSignIn keep their last values.
      this.authState.setValue(initial);
   }
}
