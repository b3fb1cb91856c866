/*
 * On every lifecycle event, records the event's target state on the host and pushes that same
 * state into each entry in the host's list. Each entry therefore mirrors the host's lifecycle. For
 * example, ON_PAUSE sets STARTED both on the host and on every entry.
 */
package dev.belritec.navigation.reimagined;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Iterator;

import lang.KotlinSupport;

import reflect.DelegatedProperty;

final class NavHostStateImpl$lifecycleEventObserver$1 implements LifecycleEventObserver {
   /**
    * Host passed in at construction; each event writes its state here first.
    */
   public final NavHostStateImpl a;

   public NavHostStateImpl$lifecycleEventObserver$1(NavHostStateImpl navHostState) {
      this.a = navHostState;
   }

   @Override
   public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
      Lifecycle.State state = event.getTargetState();
      this.a.m = state;
      // The host's a() must return an ArrayList, or this cast throws.
      Iterator<f_2> entries = ((ArrayList<f_2>) this.a.a()).iterator();

      while(entries.hasNext()) {
         f_2 entry = entries.next();
         // Re-reads the state just written at 146, so every entry gets the same value.
         Lifecycle.State hostState = this.a.m;
         // Calling getClass on a null entry throws, which stops the loop at that entry.
         entry.getClass();
         KotlinSupport.checkNotNullParameter(hostState, "<set-?>");
         DelegatedProperty property = f_2.D[0];
         entry.e.a(hostState, property);
      }

   }
}
