/*
 * Lifecycle observer that, when its owner is created, registers a sign-in contract through the
 * activity's C field and keeps the returned object in signInLauncher. The success and failure
 * callbacks are stored when the observer is constructed. SignInCallback receives this observer,
 * whose public fields hold both callbacks.
 */
package welridex.ai.features.auth;

import androidx.activity.m_2;
import androidx.activity.result.c_2;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import functions.Callback;

import lang.KotlinSupport;

import screens.SignInHandler;

import signin.SignInCallback;
import signin.SignInContract;

public final class GoogleSignInResultObserver implements DefaultLifecycleObserver {
   public final m_2 activity;
   /**
    * Null until onCreate runs; anything that reads it earlier sees null.
    */
   public c_2 signInLauncher;
   public final Callback onSignInSuccess;
   public final Callback onSignInFailure;

   public GoogleSignInResultObserver(m_2 activity, SignInHandler onSignInSuccess, SignInHandler onSignInFailure) {
      KotlinSupport.checkNotNullParameter(activity, "activity");
      this.activity = activity;
      this.onSignInSuccess = onSignInSuccess;
      this.onSignInFailure = onSignInFailure;
   }

   @Override
   public final void onCreate(LifecycleOwner owner) {
      KotlinSupport.checkNotNullParameter(owner, "owner");
      // Registration is tied to the owner passed in, so the observer must be added to a lifecycle
      // that reaches ON_CREATE.
      this.signInLauncher = this.activity.C.c(owner, new SignInContract(this.activity), new SignInCallback(this));
   }
}
