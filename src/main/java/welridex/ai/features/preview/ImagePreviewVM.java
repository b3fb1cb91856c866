/*
 * Builds the preview screen's state from saved navigation arguments. It reads "initialWallpaperId"
 * and "type" from the SavedStateHandle, chooses a wallpaper stream by list type, and exposes it
 * with favorite, series and premium streams as value streams bound to the view model's scope.
 * Mutable states hold the loading, error, screen and page values, and a mutable stream backs the
 * read-only contentState. Construction ends by launching background tasks that receive this view
 * model; a series-load task is launched only for the Series type.
 */
package welridex.ai.features.preview;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import billing.PurchaseRepository;

import billingimpl.PurchaseRepositoryImpl;

import defaults.EmptyListValue;
import defaults.EmptyValue;

import files.FileController;

import flows.DataStream;
import flows.MutableValueStream;
import flows.StreamAdapter;
import flows.ValueStream;

import images.ImageManager;

import listing.ListType;

import previewlogic.CollectStateTask;
import previewlogic.ErrorNone;
import previewlogic.LoadIdle;
import previewlogic.LoadSeriesTask;
import previewlogic.LoadWallpapersTask;

import repository.AppRepository;
import repository.FavRepository;

import runtime.UiRuntime;

import scopes.ViewModelScopes;

import session.SessionStore;

import sessionimpl.SessionStoreImpl;

import sharing.SharingPolicies;

import state.IntState;
import state.ValueState;

import store.AppStore;
import store.SettingsStore;

import streamfactory.StreamFactory;

import streams.MappedStream;

import support.CoreUtils;

import tasks.TaskHandle;

import text.StringUtil;

import timber.log.Timber;

public final class ImagePreviewVM extends ViewModel {
    public final AppRepository appRepository;
    public final ImageManager imageManager;
    public final FileController fileController;
    public final FavRepository favRepository;
    public final AppStore appStore;
    public final SavedStateHandle savedStateHandle;
    public final String initialWallpaperId;
    public final SessionStore previewSource;
    public final PurchaseRepository previewLoader;
    public final ValueState loadingState;
    public final ValueState errorState;
    public final ValueState screenState;
    public final IntState holder;
    public final ValueStream wallpapers;
    public final ValueStream isFavorite;
    public final ValueStream series;
    public final ValueStream isPremium;
    public final ValueState pageState;
    public final MutableValueStream _contentState;
    public final ValueStream contentState;
    /**
     * The constructor never assigns this, so it stays null until other code sets it.
     */
    public TaskHandle job;

    public ImagePreviewVM(AppRepository appRepository, ImageManager imageManager, FileController fileController, FavRepository favRepository, AppStore appStore,
            SavedStateHandle savedStateHandle, SessionStoreImpl previewSource, PurchaseRepositoryImpl previewLoader) {
        // Only these six dependencies are null-checked; previewSource and previewLoader are stored
        // as given.
        CoreUtils.checkParam(appRepository, "appRepository");
        CoreUtils.checkParam(imageManager, "imageManager");
        CoreUtils.checkParam(fileController, "fileController");
        CoreUtils.checkParam(favRepository, "favRepository");
        CoreUtils.checkParam(appStore, "appStore");
        CoreUtils.checkParam(savedStateHandle, "savedStateHandle");
        this.appRepository = appRepository;
        this.imageManager = imageManager;
        this.fileController = fileController;
        this.favRepository = favRepository;
        this.appStore = appStore;
        this.savedStateHandle = savedStateHandle;
        this.previewSource = previewSource;
        this.previewLoader = previewLoader;
        this.loadingState = UiRuntime.mutableState(LoadIdle.INSTANCE);
        this.errorState = UiRuntime.mutableState(ErrorNone.INSTANCE);
        this.screenState = UiRuntime.mutableState(EmptyValue.INSTANCE);
        // A missing initialWallpaperId makes construction fail with IllegalArgumentException
        // instead of leaving the field null, and the cast below throws ClassCastException if the
        // stored value is not a String.
        Object value = savedStateHandle.get("initialWallpaperId");
        if (value == null) {
            throw new IllegalArgumentException("Required value was null.".toString());
        }
        this.initialWallpaperId = (String) value;
        this.holder = new IntState(0);
        // The wallpaper source depends on the list type
        DataStream flow;
        // getType reads the saved "type" argument on each call, and a name that is not a ListType
        // constant makes valueOf throw before the switch is reached.
        switch (this.getType().ordinal()) {
            case 0:
                final String id = (String) savedStateHandle.get("id");
                Timber.a.a(StringUtil.concat("Category Id: ", id));
                // With a saved id the stream observes that one category; without one it falls back
                // to appRepository.categoryWallpapers(true).
                flow = id != null ? new MappedStream(appRepository.categorySource.observeCategory(id), 12) : appRepository.categoryWallpapers(true);
                break;
            
            case 1:
                final String s = (String) savedStateHandle.get("id");
                Timber.a.a(StringUtil.concat("Series Id: ", s));
                // Same choice as the category case: a saved id observes that one series, and no id
                // falls back to appRepository.seriesWallpapers(true).
                flow = (s != null) ? new MappedStream(appRepository.seriesSource.observeSeries(s), 13) : appRepository.seriesWallpapers(true);
                break;
            
            case 2:
                final SettingsStore settingsStore = favRepository.settingsStore;
                // This branch reads no id argument; it maps the settings store's favorites and
                // wraps the result together with this view model.
                flow = new StreamAdapter(3, new MappedStream(settingsStore.favorites, 14), this);
                break;
            
            default:
                throw new IllegalArgumentException("Unknown type");
        }
        // Every exposed stream uses the view model's scope and the same sharing policy; wallpapers
        // and series start as the empty-list value, while isFavorite and isPremium start as true
        // until their sources emit.
        this.wallpapers = CoreUtils.toValueStream(flow, ViewModelScopes.scopeOf(this), SharingPolicies.whileSubscribed(5000L, 2), EmptyListValue.INSTANCE);
        this.isFavorite = CoreUtils.toValueStream(appStore.favoriteState, ViewModelScopes.scopeOf(this), SharingPolicies.whileSubscribed(5000L, 2), true);
        this.series = CoreUtils.toValueStream(new MappedStream(favRepository.settingsStore.favorites, 14), ViewModelScopes.scopeOf(this), SharingPolicies.whileSubscribed(5000L, 2), EmptyListValue.INSTANCE);
        this.isPremium = CoreUtils.toValueStream(appStore.premiumState, ViewModelScopes.scopeOf(this), SharingPolicies.whileSubscribed(5000L, 2), true);
        this.pageState = UiRuntime.mutableState(EmptyListValue.INSTANCE);
        // Writes go through _contentState, and contentState wraps the same mutable stream for
        // readers.
        final MutableValueStream contentFlow = StreamFactory.mutableStream(EmptyValue.INSTANCE);
        this._contentState = contentFlow;
        this.contentState = new ValueStream(contentFlow);
        // The tasks are launched last, so every final field they can read through this view model
        // is already assigned.
        UiRuntime.launch(ViewModelScopes.scopeOf(this), null, 0, new LoadWallpapersTask(this, null), 3);
        UiRuntime.launch(ViewModelScopes.scopeOf(this), null, 0, new CollectStateTask(this, null), 3);
        // This calls getType a second time, which reads and parses the saved "type" argument
        // again.
        if (this.getType() == ListType.Series) {
            UiRuntime.launch(ViewModelScopes.scopeOf(this), null, 0, new LoadSeriesTask(this, null), 3);
        }
    }

    /**
     * Throws IllegalArgumentException when "type" is absent; valueOf also throws when the string
     * does not exactly match a ListType constant name, case included.
     */
    public final ListType getType() {
        final Object value = this.savedStateHandle.get("type");
        if (value == null) {
            throw new IllegalArgumentException("Required value was null.".toString());
        }
        return ListType.valueOf((String)value);
    }
}
