/*
 * Suspending contract that turns a return route request and a nearby summary into a strategy
 * result, using types from the home UI package.
 */
package com.synovia.callpointer.domain.repository

import com.synovia.callpointer.ui.home.ReturnNearbySummary
import com.synovia.callpointer.ui.home.ReturnRouteRequest
import com.synovia.callpointer.ui.home.ReturnStrategyResult

interface ReturnAdviceRepository {
    suspend fun getAdvice(
        request: ReturnRouteRequest,
        nearbySummary: ReturnNearbySummary,
    ): ReturnStrategyResult
}
