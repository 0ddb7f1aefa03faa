/*
 * Holds the relative path and the default query values for PlacesApi's list request.
 */
package com.synovia.callpointer.data.remote

object PlacesEndpoint {
    const val PATH = "api/places/"
    const val LIST = "${PATH}list.php"
    const val INITIAL_PAGE = 1
    const val MAP_PAGE_LIMIT = 100
    const val ACTIVE_STATUS = "active"
}
