/*
 * Shares one location point by launching three concurrent children: the own-location update
 * (skipped when accuracy is too poor), the nearby-users refresh and a silent posts reload.
 */
package com.synovia.callpointer.ui.together

import com.synovia.callpointer.ui.home.LocationPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

private fun TogetherViewModel.sharingSessionBlock(point: LocationPoint): suspend CoroutineScope.() -> Job = {
    launch {
        // The negated comparison also sends a NaN accuracy to PoorAccuracy, since every comparison
        // with NaN is false.
        if (!(point.accuracyMeters <= TogetherSharingConfig.MAX_SHARED_ACCURACY_METERS)) {
            _sharing.value = SharingUiState.PoorAccuracy
            return@launch
        }
        runCatching { locationRepository.update(point) }
            .onFailure { _sharing.value = SharingUiState.Error }
    }
    launch {
        // The lock keeps two nearby refreshes from writing the list and selection at once.
        postMutex.withLock {
            runCatching { locationRepository.nearby(point, TogetherSharingConfig.NEARBY_RADIUS_METERS) }
                .onSuccess { users ->
                    _nearbyUsers.value = users
                    val selectedUserId = _selectedNearbyUser.value?.userId
                    if (selectedUserId != null) {
                        // A selected user missing from the new list becomes null, clearing the
                        // selection.
                        _selectedNearbyUser.value = users.firstOrNull { it.userId == selectedUserId }
                    }
                    // Only Error is cleared here, so PoorAccuracy stays.
                    if (_sharing.value is SharingUiState.Error) {
                        _sharing.value = SharingUiState.Active
                    }
                }
        }
    }
    launch { loadPosts(showLoading = false) }
}

/** Shares one point: the update, the nearby users and the posts, each a child of this scope. */
internal suspend fun CoroutineScope.sharePoint(point: LocationPoint, model: TogetherViewModel) {
    // The block runs with this scope as receiver, so the children belong to the caller, and the
    // call returns without waiting for them.
    model.sharingSessionBlock(point)(this)
}
