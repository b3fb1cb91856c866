/*
 * Home screen state holder. Four selection flows (search query, series, category and wallpaper id)
 * start from one shared empty collection, and three cache stores are taken from the series,
 * for-you and category sources. Search, series and category are combined into one flow; wallpaper
 * id, app store data and the signed-in flag into another. A CombinedFlow with HomeStateMapper then
 * merges the two into uiState. Four background jobs are launched only after every field is set,
 * since each receives this view model.
 */
package welridex.ai.features.home;

import account.AccountRepository;

import androidx.lifecycle.ViewModel;

import appstate.AppStore;

import billing.BillingRepository;

import builders.Builders;

import cachestore.CacheStore;

import collections.EmptyCollection;

import flow.CombineTransform;
import flow.CombinedFlow;
import flow.FlowSource;
import flow.MutableValueFlow;
import flow.ValueFlow;

import homeui.HomeAccountJob;
import homeui.HomeCategoryJob;
import homeui.HomeFiltersCombiner;
import homeui.HomeForYouJob;
import homeui.HomeSelectionCombiner;
import homeui.HomeSeriesJob;
import homeui.HomeStateMapper;
import homeui.HomeUiState;

import ktx.ViewModelScopes;

import lang.KotlinSupport;

import premium.PremiumManager;

import repository.CategorySource;
import repository.ForYouSource;
import repository.SeriesSource;

import sharing.SharingPolicies;

import state.MutableUiState;

import stateflow.StateFlows;

public final class HomeVM extends ViewModel {
   public final AppStore appStore;
   public final PremiumManager homeRepository;
   public final MutableValueFlow searchQuery;
   public final MutableValueFlow selectedSeries;
   public final MutableValueFlow selectedCategory;
   public final MutableValueFlow selectedWallpaperId;
   public final MutableUiState loading;
   public final CacheStore seriesFlow;
   public final CacheStore forYouFlow;
   public final CacheStore categoriesFlow;
   public final ValueFlow uiState;

   public HomeVM(SeriesSource seriesSource, ForYouSource forYouSource, CategorySource categoriesSource, AccountRepository container, AppStore appStore, BillingRepository homeRepository) {
      super();
      KotlinSupport.checkNotNullParameter(appStore, "appStore");
      this.appStore = appStore;
      this.homeRepository = homeRepository;
      EmptyCollection empty = EmptyCollection.INSTANCE;
      // All four filters start from the same EmptyCollection singleton.
      this.searchQuery = StateFlows.mutableOf(empty);
      this.selectedSeries = StateFlows.mutableOf(empty);
      this.selectedCategory = StateFlows.mutableOf(empty);
      this.selectedWallpaperId = StateFlows.mutableOf(empty);
      // A plain UI state holder, not a flow, so it takes no part in the uiState combine below.
      this.loading = Builders.stateOf(empty);
      // Each store is obtained once, at construction, from its source.
      this.seriesFlow = seriesSource.store();
      this.forYouFlow = forYouSource.store();
      this.categoriesFlow = categoriesSource.store();
      FlowSource dispatcher = container.session.signedIn;
      HomeStateMapper searchMapper = new HomeStateMapper(null);
      MutableValueFlow firstSource = this.searchQuery;
      MutableValueFlow secondSource = this.selectedSeries;
      MutableValueFlow thirdSource = this.selectedCategory;
      HomeFiltersCombiner filtersCombiner = HomeFiltersCombiner.INSTANCE;
      // Any change to the query, series or category produces a new value from HomeFiltersCombiner.
      FlowSource detailSources = KotlinSupport.combine(firstSource, secondSource, thirdSource, filtersCombiner);
      // Pairs the wallpaper selection with app store data and the signed-in flag, so a sign-in or
      // sign-out also refreshes uiState.
      FlowSource selectionSources = KotlinSupport.combine(this.selectedWallpaperId, appStore.data, dispatcher, HomeSelectionCombiner.INSTANCE);
      CombineTransform transform = new CombineTransform(searchMapper, null, 4);
      // uiState therefore depends on six upstream flows: the two combined triples, merged through
      // a transform that wraps searchMapper.
      CombinedFlow combinedFlow = new CombinedFlow(detailSources, selectionSources, transform);
      // Before the first emission, readers see four empty collections, a null and false.
      this.uiState = KotlinSupport.stateIn(combinedFlow, ViewModelScopes.scope(this), SharingPolicies.whileSubscribed(5000L, 2), new HomeUiState(empty, empty, empty, empty, null, false));
      Builders.launch(ViewModelScopes.scope(this), null, 0, new HomeAccountJob(container, this, null), 3);
      Builders.launch(ViewModelScopes.scope(this), null, 0, new HomeSeriesJob(this, null), 3);
      Builders.launch(ViewModelScopes.scope(this), null, 0, new HomeForYouJob(this, null), 3);
      Builders.launch(ViewModelScopes.scope(this), null, 0, new HomeCategoryJob(this, null), 3);
   }
}
