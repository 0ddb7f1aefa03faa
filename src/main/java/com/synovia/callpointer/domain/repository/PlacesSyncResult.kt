/*
 * Counts from one places sync: the server total and the stored total.
 */
package com.synovia.callpointer.domain.repository

data class PlacesSyncResult(
    val serverTotal: Int,
    val storedTotal: Int,
)
