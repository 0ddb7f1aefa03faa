/*
 * Holds the state of the ride-sharing tab: each public StateFlow is a read-only view of a private
 * or internal MutableStateFlow covering posts, selection, draft, consent, location sharing and
 * nearby users. Posts come from RidesRepository and are stored in TogetherUiState, and posts()
 * reads them back for local edits. Detail fetches, list loads, join/leave, close and delete all
 * run under postMutex, so a list replacement and a local edit never interleave. runSharingSession
 * loops until its caller's scope is cancelled, polling posts while no location is known and
 * calling sharePoint once one is. readStoredSettings is meant to be called each time the tab is
 * shown.
 */
package com.synovia.callpointer.ui.together

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synovia.callpointer.core.contact.ContactPreferences
import com.synovia.callpointer.core.contact.TogetherConsentPreferences
import com.synovia.callpointer.core.location.LocationResult
import com.synovia.callpointer.core.location.LocationTracker
import com.synovia.callpointer.domain.model.NearbyUser
import com.synovia.callpointer.domain.model.RidePost
import com.synovia.callpointer.domain.model.RidePostType
import com.synovia.callpointer.domain.repository.RidesRepository
import com.synovia.callpointer.domain.repository.TogetherLocationRepository
import com.synovia.callpointer.ui.home.LocationPoint
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class TogetherViewModel(
    internal val repository: RidesRepository,
    internal val contactPreferences: ContactPreferences,
    internal val locationRepository: TogetherLocationRepository,
    private val consentPreferences: TogetherConsentPreferences,
) : ViewModel() {
    private val _uiState = MutableStateFlow<TogetherUiState>(TogetherUiState.Loading)

    val uiState: StateFlow<TogetherUiState> = _uiState.asStateFlow()
    private val _selectedPost = MutableStateFlow<RidePost?>(null)

    val selectedPost: StateFlow<RidePost?> = _selectedPost.asStateFlow()
    /**
     * Starts with every RidePostType enabled, so nothing is filtered until toggleType removes a
     * type.
     */
    private val _enabledTypes = MutableStateFlow(RidePostType.entries.toSet())

    val enabledTypes: StateFlow<Set<RidePostType>> = _enabledTypes.asStateFlow()
    internal val _draft = MutableStateFlow(RideDraft())

    val draft: StateFlow<RideDraft> = _draft.asStateFlow()
    internal val _submitting = MutableStateFlow(false)

    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()
    internal val _message = MutableStateFlow<String?>(null)

    val message: StateFlow<String?> = _message.asStateFlow()

    private val _consent = MutableStateFlow(TogetherConsentState.CHECKING)
    val consent: StateFlow<TogetherConsentState> = _consent.asStateFlow()

    internal val _sharing = MutableStateFlow<SharingUiState>(SharingUiState.Off)
    val sharing: StateFlow<SharingUiState> = _sharing.asStateFlow()

    internal val _nearbyUsers = MutableStateFlow<List<NearbyUser>>(emptyList())
    val nearbyUsers: StateFlow<List<NearbyUser>> = _nearbyUsers.asStateFlow()

    private val _currentLocation = MutableStateFlow<LocationPoint?>(null)
    val currentLocation: StateFlow<LocationPoint?> = _currentLocation.asStateFlow()

    private val _locationState = MutableStateFlow<TogetherLocationUiState>(TogetherLocationUiState.Checking)
    val locationState: StateFlow<TogetherLocationUiState> = _locationState.asStateFlow()

    internal val _selectedNearbyUser = MutableStateFlow<NearbyUser?>(null)
    val selectedNearbyUser: StateFlow<NearbyUser?> = _selectedNearbyUser.asStateFlow()
    /**
     * Kotlin's Mutex is not reentrant, so loadPosts, which takes this lock, must never be called
     * from inside a postMutex.withLock block; the callers below call it only after their lock is
     * released.
     */
    internal val postMutex = Mutex()

    init {
        // The first load shows Loading, because nothing is cached yet.
        refresh()
    }

    /**
     * The stored phone and consent, read again each time the tab is shown, as settings may have
     * changed them.
     */
    suspend fun readStoredSettings() {
        // The stored phone replaces any phone typed into the draft.
        _draft.value = _draft.value.copy(phone = contactPreferences.readPhone())
        _consent.value = if (consentPreferences.isGranted()) TogetherConsentState.GRANTED else TogetherConsentState.REQUIRED
    }

    fun refresh() { viewModelScope.launch { loadPosts(showLoading = true) } }

    fun grantConsent() {
        viewModelScope.launch {
            consentPreferences.setGranted(true)
            _consent.value = TogetherConsentState.GRANTED
        }
    }

    /**
     * Only changes the in-memory state and does not persist a refusal, so the stored value still
     * decides on the next readStoredSettings.
     */
    fun dismissConsent() { _consent.value = TogetherConsentState.REQUIRED }

    fun revokeConsent() {
        viewModelScope.launch {
            consentPreferences.setGranted(false)
            _consent.value = TogetherConsentState.REQUIRED
            // Stopping follows the persisted revocation, so sharing ends even after consent is
            // already marked REQUIRED.
            stopSharing()
        }
    }

    /**
     * Suspends until the calling scope is cancelled; the finally block then undoes all session
     * state, so cancelling the caller's job is how a session ends.
     */
    suspend fun runSharingSession(locationTracker: LocationTracker) = coroutineScope {
        Log.d("CallPointerTogether", "sharing session start")
        _sharing.value = SharingUiState.Active
        _locationState.value = TogetherLocationUiState.Checking
        // The tracker is a child of this coroutineScope, which could not return while it runs; the
        // finally block cancels it explicitly.
        val tracker = launch { locationTracker.trackLocation(this@TogetherViewModel) }
        try {
            while (isActive) {
                val point = _currentLocation.value
                // With no known point the loop only refreshes posts; a point is needed before
                // anything is shared.
                if (point == null) {
                    loadPosts(showLoading = false)
                    delay(TogetherSharingConfig.POLL_INTERVAL_MILLIS)
                } else {
                    // supervisorScope keeps a failing child coroutine launched by sharePoint from
                    // cancelling the session loop.
                    supervisorScope { sharePoint(point, this@TogetherViewModel) }
                    delay(TogetherSharingConfig.POLL_INTERVAL_MILLIS)
                }
            }
        } finally {
            tracker.cancel()
            _sharing.value = SharingUiState.Off
            _nearbyUsers.value = emptyList()
            _selectedNearbyUser.value = null
            _currentLocation.value = null
            _locationState.value = TogetherLocationUiState.Checking
            // The session is usually being cancelled here, so NonCancellable lets the suspending
            // stop call still run; runCatching swallows its failure.
            withContext(NonCancellable) {
                runCatching { locationRepository.stop() }
            }
            Log.d("CallPointerTogether", "sharing session stop")
        }
    }

    /**
     * Unlike the session's finally block, this leaves the location, the selected nearby user and
     * any running session coroutine untouched, and gives up on stop after STOP_TIMEOUT_MILLIS.
     */
    suspend fun stopSharing() {
        _sharing.value = SharingUiState.Off
        _nearbyUsers.value = emptyList()
        withTimeoutOrNull(TogetherSharingConfig.STOP_TIMEOUT_MILLIS) { runCatching { locationRepository.stop() } }
    }
    /**
     * Toggling a type that is enabled removes it; toggling it again adds it back.
     */
    fun toggleType(type: RidePostType) { _enabledTypes.value = if (type in _enabledTypes.value) _enabledTypes.value - type else _enabledTypes.value + type }

    /**
     * The summary is shown at once and the detail replaces it only if the same post is still
     * selected, so a late reply for an earlier selection is dropped.
     */
    fun selectPost(post: RidePost) {
        _selectedPost.value = post
        viewModelScope.launch {
            try {
                postMutex.withLock {
                    val detail = repository.detail(post.id)
                    if (_selectedPost.value?.id == post.id) _selectedPost.value = detail
                }
            } catch (cause: Exception) {
                _message.value = cause.message
            }
        }
    }

    /**
     * The post is cleared first so that a user with no active post never shows the previous user's
     * post.
     */
    fun selectNearbyUser(user: NearbyUser) { _selectedPost.value = null; _selectedNearbyUser.value = user; user.activeRidePost?.let(::selectPost) }
    fun clearSelection() { _selectedPost.value = null; _selectedNearbyUser.value = null }
    fun updateType(value: RidePostType) { _draft.value = _draft.value.copy(type = value) }
    fun updateMessage(value: String) { _draft.value = _draft.value.copy(message = value.take(200)) }
    fun updatePhone(value: String) { _draft.value = _draft.value.copy(phone = value.take(20)) }
    /**
     * Values outside 2..8 are ignored, e.g. 9 leaves the capacity unchanged.
     */
    fun updateCapacity(value: Int) { if (value in 2..8) _draft.value = _draft.value.copy(capacity = value) }

    /**
     * Each non-success result clears the point, which sends the sharing loop back to polling only.
     */
    fun updateLocationResult(result: LocationResult) {
        when (result) {
            is LocationResult.Success -> { _currentLocation.value = result.point; _locationState.value = TogetherLocationUiState.Available }
            LocationResult.PermissionMissing -> { _currentLocation.value = null; _locationState.value = TogetherLocationUiState.PermissionRequired }
            LocationResult.ServicesDisabled -> { _currentLocation.value = null; _locationState.value = TogetherLocationUiState.ServicesDisabled }
            LocationResult.Unavailable -> { _currentLocation.value = null; _locationState.value = TogetherLocationUiState.Unavailable }
        }
    }

    /**
     * A grant with no known point only moves to Checking; a grant while a point is known leaves
     * the state as it is.
     */
    fun updateLocationPermission(granted: Boolean) {
        if (!granted) updateLocationResult(LocationResult.PermissionMissing)
        else if (_currentLocation.value == null) _locationState.value = TogetherLocationUiState.Checking
    }

    /**
     * The draft and location are captured before launching, so edits made during the request do
     * not change what is sent; validateDraft returns an error text or null.
     */
    fun submit(onSuccess: () -> Unit) {
        if (_submitting.value) return
        val snapshot = _draft.value
        val location = _currentLocation.value
        validateDraft(snapshot, location != null)?.let { _message.value = it; return }
        _submitting.value = true
        Log.d("CallPointerRides", "ride create requested")
        // submitRide sends the post, keeps the phone, resets the draft, refreshes and clears
        // _submitting.
        viewModelScope.launch { submitRide(snapshot, location, onSuccess) }
    }

    /**
     * The _submitting flag makes a second tap a no-op until the finally block clears it.
     */
    fun closeSelected() {
        if (_submitting.value) return
        val post = _selectedPost.value ?: return
        _submitting.value = true
        viewModelScope.launch {
            try {
                postMutex.withLock {
                    repository.close(post.id)
                    removePostLocally(post.id)
                    clearSelection()
                }
                _message.value = "게시글을 마감했습니다."
                // refresh launches a new coroutine, so it waits for the lock rather than running
                // inside this one.
                refresh()
            } catch (cause: Exception) {
                _message.value = cause.message
            } finally {
                _submitting.value = false
            }
        }
    }

    fun deleteSelected() {
        if (_submitting.value) return
        val post = _selectedPost.value ?: return
        // Only the user's own posts can be deleted.
        if (!post.isMine) return
        _submitting.value = true
        viewModelScope.launch {
            try {
                postMutex.withLock {
                    repository.delete(post.id)
                    removePostLocally(post.id)
                    clearSelection()
                }
                _message.value = "게시글을 삭제했습니다."
                loadPosts(showLoading = false)
            } catch (cause: Exception) {
                _message.value = cause.message
            } finally {
                _submitting.value = false
            }
        }
    }

    fun consumeMessage() { _message.value = null }

    fun toggleParticipation() { 
        val post = _selectedPost.value ?: return
        if (_submitting.value || post.isMine) return
        // Leaving is always allowed, but joining needs a post that is not full and whose status is
        // "ACTIVE".
        if (!post.isJoined && (post.isFull || post.status != "ACTIVE")) return
        _submitting.value = true
        viewModelScope.launch {
            try {
                postMutex.withLock {
                    val updated = if (post.isJoined) repository.leave(post.id) else repository.join(post.id)
                    // The list and nearby copies drop contactPhone; only the selected post keeps
                    // the phone the server returned.
                    val next = posts().map { if (it.id == updated.id) updated.copy(contactPhone = null) else it }
                    _uiState.value = TogetherUiState.Success(next)
                    _nearbyUsers.value = _nearbyUsers.value.map { user ->
                        if (user.activeRidePost?.id == updated.id) user.copy(activeRidePost = updated.copy(contactPhone = null)) else user
                    }
                    if (_selectedPost.value?.id == updated.id) _selectedPost.value = updated
                }
                _message.value = if (post.isJoined) "참여를 취소했습니다." else "참여했습니다."
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so that the generic handler below does not turn it into
                // a message.
                throw cause
            } catch (cause: Exception) {
                _message.value = cause.message ?: "참여 요청을 처리하지 못했습니다."
            } finally {
                _submitting.value = false
            }
            // Reloaded after the lock is released, because loadPosts takes the same non-reentrant
            // mutex.
            loadPosts(showLoading = false)
        }
    }

    /**
     * The spinner shows only when showLoading is set and nothing is cached. A failure shows Error,
     * with the cached posts, only when showLoading is set; otherwise the current state stays.
     */
    internal suspend fun loadPosts(showLoading: Boolean): Any = postMutex.withLock {
        val cached = posts()
        if (showLoading && cached.isEmpty()) _uiState.value = TogetherUiState.Loading
        try {
            val list = repository.list()
            _uiState.value = TogetherUiState.Success(list)
            val selected = _selectedPost.value
            if (selected != null) {
                // keep the contact phone already loaded for the selected post
                _selectedPost.value = list.firstOrNull { it.id == selected.id }?.copy(contactPhone = selected.contactPhone)
            }
            // Nearby users' posts are replaced by the fresh copies, and a post that is no longer
            // listed becomes null.
            val byId = list.associateBy { it.id }
            _nearbyUsers.value = _nearbyUsers.value.map { user ->
                user.copy(activeRidePost = user.activeRidePost?.let { byId[it.id] })
            }
            Log.d("CallPointerRides", "loaded count=${list.size}")
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            if (showLoading) _uiState.value = TogetherUiState.Error(cause.message ?: "게시글을 불러오지 못했습니다.", cached)
        }
    }

    /**
     * An Error state still yields its cached posts, so local edits work while an error is shown;
     * Loading yields an empty list.
     */
    private fun posts(): List<RidePost> = when (val state = _uiState.value) {
        is TogetherUiState.Success -> state.posts
        is TogetherUiState.Error -> state.cachedPosts
        TogetherUiState.Loading -> emptyList()
    }

    private fun removePostLocally(postId: Long) {
        // The state always becomes Success, even when it was Error, carrying the remaining posts.
        _uiState.value = TogetherUiState.Success(posts().filterNot { it.id == postId })
        _nearbyUsers.value = _nearbyUsers.value.map { user ->
            if (user.activeRidePost?.id == postId) user.copy(activeRidePost = null) else user
        }
    }
    
}
