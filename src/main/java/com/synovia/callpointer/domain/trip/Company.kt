/*
 * Company record whose representative phone may be null.
 */
package com.synovia.callpointer.domain.trip

data class Company(
    val id: Long,
    val displayName: String,
    val representativePhone: String?,
)
