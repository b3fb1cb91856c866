/*
 * Builds a cache store for favourites from a remote fetcher and a local source, both backed by the
 * repository. It exposes loading and refresh flows and combines refresh, the account's signed-in
 * flag and loading into uiState, then starts a load job.
 */
package welridex.ai.features.favourites;

import account.AccountRepository;

import androidx.lifecycle.ViewModel;

import builders.Builders;

import cachestore.CacheStore;
import cachestore.CacheStoreBuilder;
import cachestore.LocalSource;

import collections.EmptyCollection;

import favouritesui.FavouritesCombine;
import favouritesui.FavouritesLoadJob;
import favouritesui.FavouritesUiState;

import fetch.RemoteFetcher;

import fetchkit.FetcherBuilder;

import flow.MutableValueFlow;
import flow.ValueFlow;

import ktx.ViewModelScopes;

import lambdas.IndexedLambda;

import lang.KotlinSupport;

import repository.FavouritesClearer;
import repository.FavouritesDeleter;
import repository.FavouritesFetch;
import repository.FavouritesRepository;
import repository.FavouritesWriter;

import sharing.SharingPolicies;

import stateflow.StateFlows;

public final class FavouritesVM extends ViewModel {
   public final CacheStore state;
   public final MutableValueFlow loading;
   public final MutableValueFlow refresh;
   public final ValueFlow uiState;

   public FavouritesVM(AccountRepository container, FavouritesRepository repository) {
      super();
      RemoteFetcher stateFlow = FetcherBuilder.from(new FavouritesFetch(repository, null));
      IndexedLambda loader = new IndexedLambda(repository, 29);
      FavouritesWriter loadAction = new FavouritesWriter(repository, null, 0);
      FavouritesDeleter refreshAction = new FavouritesDeleter(null);
      FavouritesClearer clearAction = new FavouritesClearer(repository, null);
      // The local source bundles four repository-backed actions, which the builder pairs with the
      // remote fetcher.
      LocalSource actions = new LocalSource(loader, loadAction, refreshAction, clearAction);
      this.state = (new CacheStoreBuilder(stateFlow, actions)).build();
      // Starts true, matching the loading flag in uiState's initial value below, so both report
      // loading before any data arrives.
      this.loading = StateFlows.mutableOf(true);
      EmptyCollection initial = EmptyCollection.INSTANCE;
      this.refresh = StateFlows.mutableOf(initial);
      // Shared while subscribed with a 5000 ms stop timeout. Until the combine first emits,
      // readers see an empty list with loading set.
      this.uiState = KotlinSupport.stateIn(KotlinSupport.combine(this.refresh, container.session.signedIn, this.loading, new FavouritesCombine(null)), ViewModelScopes.scope(this), SharingPolicies.whileSubscribed(5000L, 2), new FavouritesUiState(initial, null, true));
      // Launched last because the job receives this view model, so every final field is already
      // assigned when it can run.
      Builders.launch(ViewModelScopes.scope(this), null, 0, new FavouritesLoadJob(container, this, null), 3);
   }
}
