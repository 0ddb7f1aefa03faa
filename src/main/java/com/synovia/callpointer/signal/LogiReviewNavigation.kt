package com.synovia.callpointer.signal

import kotlinx.coroutines.flow.MutableStateFlow

/** Shared company id for review navigation. */
object LogiReviewNavigation {
    /**
     * Process-wide single value that starts as null.
     */
    val companyId = MutableStateFlow<Long?>(null)
}
