package com.synovia.callpointer.ui.together

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

private fun TogetherViewModel.sharingStopTimeout(): suspend CoroutineScope.() -> Result<Unit>? = {
    withTimeoutOrNull(3000L) {
        runCatching { locationRepository.stop() }
    }
}
