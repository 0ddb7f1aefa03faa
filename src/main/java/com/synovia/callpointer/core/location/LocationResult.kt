/*
 * The outcomes a location request can report: a fix, or one of three reasons there is none.
 */
package com.synovia.callpointer.core.location

import com.synovia.callpointer.ui.home.LocationPoint

sealed interface LocationResult {
    data class Success(val point: LocationPoint) : LocationResult
    data object PermissionMissing : LocationResult
    data object ServicesDisabled : LocationResult
    data object Unavailable : LocationResult
}
