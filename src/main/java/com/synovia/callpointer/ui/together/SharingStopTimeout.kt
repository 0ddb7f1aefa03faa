/*
 * Stops sharing within the stop timeout, and a thrown error comes back as a failed Result.
 */
package com.synovia.callpointer.ui.together

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

private fun TogetherViewModel.sharingStopTimeout(): suspend CoroutineScope.() -> Result<Unit>? = {
    withTimeoutOrNull(TogetherSharingConfig.STOP_TIMEOUT_MILLIS) {
        runCatching { locationRepository.stop() }
    }
}
