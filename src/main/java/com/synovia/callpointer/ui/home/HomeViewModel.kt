/*
 * Holds the home screen's state as separate StateFlows for stored places, sync status, enabled
 * place types, search results, the chosen destination and return-route advice. On creation it
 * starts collecting the repository's active places and launches a sync. Search, sync and advice
 * each run in one tracked coroutine job, and that job is cancelled before a new one starts. For
 * each of these, catching CancellationException and rethrowing it means a cancelled job never
 * writes an Error state. Return advice also drops a repeated identical request, using a
 * fingerprint and a timestamp.
 */
package com.synovia.callpointer.ui.home

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synovia.callpointer.core.preferences.AppPreferences
import com.synovia.callpointer.domain.model.KakaoSearchPlace
import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.PlaceType
import com.synovia.callpointer.domain.repository.PlacesRepository
import com.synovia.callpointer.domain.repository.PlacesSyncRepository
import com.synovia.callpointer.domain.repository.ReturnAdviceRepository
import com.synovia.callpointer.domain.repository.SearchPlacesRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(
    private val placesRepository: PlacesRepository,
    private val placesSyncRepository: PlacesSyncRepository,
    private val searchPlacesRepository: SearchPlacesRepository,
    private val returnAdviceRepository: ReturnAdviceRepository,
    appPreferences: AppPreferences,
) : ViewModel() {
    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val _syncUiState = MutableStateFlow<PlacesSyncUiState>(PlacesSyncUiState.Idle)
    val syncUiState: StateFlow<PlacesSyncUiState> = _syncUiState.asStateFlow()

    private val _enabledTypes = MutableStateFlow(PlaceType.entries.toSet())
    val enabledTypes: StateFlow<Set<PlaceType>> = _enabledTypes.asStateFlow()

    private val _searchUiState = MutableStateFlow<SearchUiState>(SearchUiState.Idle)
    val searchUiState: StateFlow<SearchUiState> = _searchUiState.asStateFlow()

    private val _selectedDestination = MutableStateFlow<DestinationSelection?>(null)
    val selectedDestination: StateFlow<DestinationSelection?> = _selectedDestination.asStateFlow()

    private val _returnStrategyState = MutableStateFlow<ReturnStrategyUiState>(ReturnStrategyUiState.Idle)
    val returnStrategyState: StateFlow<ReturnStrategyUiState> = _returnStrategyState.asStateFlow()

    /**
     * The upstream stays collected for 5 seconds after the last subscriber leaves. Until the
     * preference first emits, readers see 2,000.
     */
    val destinationPreviewRadiusMeters: StateFlow<Int> =
        appPreferences.destinationPreviewRadiusMeters.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = 2_000,
        )

    private var syncJob: Job? = null
    private var searchJob: Job? = null
    private var returnAdviceJob: Job? = null
    /**
     * Fingerprint and time of the last request that analyzeReturnRoute accepted. These feed its
     * duplicate check.
     */
    private var lastReturnFingerprint: String? = null
    private var lastReturnRequestedAtMillis = 0L
    /**
     * The last accepted request is kept so retryReturnAdvice can send it again. clearReturnAdvice
     * drops it.
     */
    private var pendingReturnRequest: Pair<ReturnRouteRequest, ReturnNearbySummary>? = null

    init {
        observePlaces()
        syncPlaces()
    }

    fun retry() {
        syncPlaces()
    }

    fun searchPlaces(rawQuery: String) {
        val normalizedQuery = rawQuery.trim()
        if (normalizedQuery.isEmpty()) {
            clearSearchResults()
            return
        }

        // A new query discards any chosen destination before results arrive.
        _selectedDestination.value = null
        // Cancelling the earlier search stops a slower, older response from overwriting the newer
        // query's result.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _searchUiState.value = SearchUiState.Loading
            Log.d("CallPointerSearch", "API request")
            try {
                val places = searchPlacesRepository.searchPlaces(normalizedQuery)
                Log.d("CallPointerSearch", "loaded count=${places.size}")
                _searchUiState.value = if (places.isEmpty()) {
                    SearchUiState.Empty(normalizedQuery)
                } else {
                    SearchUiState.Success(normalizedQuery, places)
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (exception: Exception) {
                Log.e("CallPointerSearch", "API error type=${exception.javaClass.simpleName}")
                _searchUiState.value = SearchUiState.Error(
                    query = normalizedQuery,
                    message = "장소 검색에 실패했습니다.",
                )
            }
        }
    }

    fun retrySearch() {
        // Only states that carry a query can be retried. Idle and Loading return without
        // searching.
        val currentQuery = when (val state = _searchUiState.value) {
            is SearchUiState.Error -> state.query
            is SearchUiState.Empty -> state.query
            is SearchUiState.Success -> state.query
            SearchUiState.Idle, SearchUiState.Loading -> return
        }
        searchPlaces(currentQuery)
    }

    fun clearSearchResults() {
        searchJob?.cancel()
        _searchUiState.value = SearchUiState.Idle
    }

    fun selectSearchPlace(place: KakaoSearchPlace) {
        _selectedDestination.value = place.toDestinationSelection()
        // Picking a result also cancels any running search and resets the search state to Idle.
        clearSearchResults()
        Log.d("CallPointerSearch", "selected id=${place.id}")
    }

    fun selectDatabasePlace(place: Place) {
        _selectedDestination.value = place.toDestinationSelection()
    }

    fun selectMapPoint(latitude: Double, longitude: Double) {
        _selectedDestination.value = mapPointDestination(latitude, longitude)
    }

    fun clearSelectedDestination() {
        _selectedDestination.value = null
    }

    fun analyzeReturnRoute(
        request: ReturnRouteRequest,
        nearbySummary: ReturnNearbySummary,
    ) {
        // While a request is in flight, every new call is dropped, including calls from
        // retryReturnAdvice.
        if (_returnStrategyState.value == ReturnStrategyUiState.Loading) return

        // For example, an identical request accepted at 1,000 ms and repeated at 3,500 ms is
        // ignored (a 2,500 ms gap). At 4,500 ms it goes through.
        val fingerprint = returnRequestFingerprint(request, nearbySummary)
        val now = System.currentTimeMillis()
        // Ignore an identical request repeated within 3 seconds.
        if (fingerprint == lastReturnFingerprint && now - lastReturnRequestedAtMillis < 3_000) return

        lastReturnFingerprint = fingerprint
        lastReturnRequestedAtMillis = now
        // The cancel comes after the duplicate check, so a rejected duplicate never interrupts the
        // running request.
        pendingReturnRequest = request to nearbySummary
        returnAdviceJob?.cancel()
        _returnStrategyState.value = ReturnStrategyUiState.Loading

        returnAdviceJob = viewModelScope.launch {
            try {
                val advice = returnAdviceRepository.getAdvice(request, nearbySummary)
                _returnStrategyState.value = ReturnStrategyUiState.Success(advice)
            } catch (ce: CancellationException) {
                throw ce
            } catch (exception: Exception) {
                // Zeroing the timestamp makes the next identical request pass the 3-second window,
                // so a failed request can be repeated at once.
                lastReturnRequestedAtMillis = 0
                _returnStrategyState.value = ReturnStrategyUiState.Error(
                    exception.message ?: "AI 조언을 불러오지 못했습니다.",
                )
            }
        }
    }

    fun retryReturnAdvice() {
        val pending = pendingReturnRequest ?: return
        // Resets the window for the same reason as after a failure, so a retry inside 3 seconds of
        // the last accepted request is not ignored.
        lastReturnRequestedAtMillis = 0
        analyzeReturnRoute(pending.first, pending.second)
    }

    fun setReturnDataUnavailable(message: String) {
        // A Loading state is never replaced, so the in-flight request still delivers its Success
        // or Error.
        if (_returnStrategyState.value != ReturnStrategyUiState.Loading) {
            _returnStrategyState.value = ReturnStrategyUiState.DataUnavailable(message)
        }
    }

    fun clearReturnAdvice() {
        // The pending request is also dropped, so a later retryReturnAdvice does nothing until a
        // new request is made.
        returnAdviceJob?.cancel()
        pendingReturnRequest = null
        _returnStrategyState.value = ReturnStrategyUiState.Idle
    }

    fun toggleType(type: PlaceType) {
        val current = _enabledTypes.value
        // Flips membership. For example, with {A, B}, toggling A gives {B} and toggling C gives
        // {A, B, C}. The set starts with every PlaceType and may become empty.
        _enabledTypes.value = if (type in current) current - type else current + type
    }

    private fun observePlaces() {
        viewModelScope.launch {
            placesRepository.observeActivePlaces()
                .catch {
                    Log.e("CallPointerPlaces", "Room error type=${it.javaClass.simpleName}")
                    _uiState.value = HomeUiState.Error("저장된 장소 정보를 불러오지 못했습니다.")
                }
                .collect { places ->
                    Log.d("CallPointerPlaces", "Room loaded count=${places.size}")
                    // An empty list shows as Empty, not Success with no items.
                    _uiState.value = if (places.isEmpty()) {
                        HomeUiState.Empty
                    } else {
                        HomeUiState.Success(places)
                    }
                }
        }
    }

    private fun syncPlaces() {
        // Cancelling first means repeated retry calls leave only one sync running. The latest sync
        // owns syncUiState.
        syncJob?.cancel()
        syncJob = viewModelScope.launch {
            _syncUiState.value = PlacesSyncUiState.Syncing
            try {
                val result = placesSyncRepository.syncAllActivePlaces()
                _syncUiState.value = PlacesSyncUiState.Success(
                    serverTotal = result.serverTotal,
                    storedTotal = result.storedTotal,
                )
            } catch (ce: CancellationException) {
                throw ce
            } catch (exception: Exception) {
                Log.e("CallPointerSync", "failed type=${exception.javaClass.simpleName}")
                _syncUiState.value = PlacesSyncUiState.Error("최신 장소 정보를 불러오지 못했습니다.")
            }
        }
    }
}
