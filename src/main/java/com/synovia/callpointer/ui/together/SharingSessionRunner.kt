/*
 * Suspending wrapper that hands the location tracker to the view model's runSharingSession; each
 * invoke suspends until that call returns.
 */
package com.synovia.callpointer.ui.together

import com.synovia.callpointer.core.location.LocationTracker

/** 위치 공유 세션을 실행한다. */
internal class SharingSessionRunner(
    private val viewModel: TogetherViewModel,
    private val locationTracker: LocationTracker,
) {
    suspend operator fun invoke() {
        viewModel.runSharingSession(locationTracker)
    }
}
