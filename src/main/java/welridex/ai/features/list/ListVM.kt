/*
 * Holds list-screen state built from navigation arguments in the SavedStateHandle. The "type"
 * argument selects the local or remote data source, and "id" decides whether series loading and
 * paging run. Construction throws if "id" is missing or "type" is not Series or Remote. The init
 * block starts its jobs in viewModelScope, so they end when the view model is cleared.
 */
package welridex.ai.features.list

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import container.ListContainer
import data.WallpaperRepositoryImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import listtasks.loadItems
import listtasks.loadSeries
import listtasks.observeState
import model.StoreType
import paging.PagingParams
import provider.LocalSourceProvider
import provider.PagingSourceProvider
import provider.RemoteSourceProvider
import repository.WallpaperRepository
import source.DataSource
import state.Idle
import store.AppStore

class ListVM(
    container: ListContainer,
    private val savedStateHandle: SavedStateHandle,
    localSources: LocalSourceProvider,
    remoteSources: RemoteSourceProvider,
    pagingSources: PagingSourceProvider,
    private val appStore: AppStore,
    repository: WallpaperRepositoryImpl
) : ViewModel() {

    private val repository: WallpaperRepository = repository

    /**
     * Shares the container's base state while collected and keeps upstream alive 5 seconds after
     * the last collector leaves; it reads false until the first value.
     */
    val uiState = container.base.state.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        false
    )

    /**
     * Must stay above pagingSource and init, which read it, because Kotlin initializes properties
     * in declaration order.
     */
    private val seriesId = requireNotNull(savedStateHandle.get<String>("id"))

    val items: List<Any> by mutableStateOf<List<Any>>(listOf("All"))
    val selectedCategory = mutableStateOf("All")
    val isVisible = mutableStateOf(true)
    val errorMessage = mutableStateOf<String?>(null)
    val pagingState: MutableState<Any> = mutableStateOf(Idle)


    /**
     * A getter, so the argument is re-read and re-parsed on every access; valueOf throws for any
     * name that is not a StoreType constant.
     */
    private val storeType get() = savedStateHandle.get<String>("type")?.let(StoreType::valueOf)

    /**
     * A missing type makes storeType null and falls into the else branch.
     */
    internal val dataSource: DataSource = when (storeType) {
        StoreType.Series -> localSources.get()
        StoreType.Remote -> remoteSources.get()
        else -> {
            throw IllegalArgumentException("Invalid type $storeType for store")
        }
    }

    /**
     * Only a Series store whose id equals the literal string "{id}" gets a paging flow; every
     * other case gets a flow that completes at once.
     */
    internal val pagingSource: Flow<Any?> = if (
        storeType == StoreType.Series &&
        seriesId == "{id}"
    ) pagingSources.get().createPagingSource(
        PagingParams.create(false, Any())
    ) else emptyFlow()

    /**
     * Starts with page 0 mapped to Idle; pagesFlow exposes this same flow read-only.
     */
    val pageFlow: MutableStateFlow<Map<Int, Any>> =
        MutableStateFlow(mapOf(0 to Idle))

    val pagesFlow = pageFlow.asStateFlow()

    init {
        // State created without being kept
        mutableStateOf(Idle)

        // Remote stores skip both loaders; loadSeries also needs the same "{id}" match as
        // pagingSource.
        if (storeType == StoreType.Series) {
            viewModelScope.launch(block = loadItems(container))

            if (seriesId == "{id}") {
                viewModelScope.launch(block = loadSeries())
            }
        }

        // Runs for every store type, launched after any loaders.
        viewModelScope.launch(block = observeState())
    }
}
