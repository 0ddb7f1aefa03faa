/*
 * Holds a place name and the administrative tokens that preceded it.
 */
package com.synovia.callpointer.signal

data class LogiPlaceCandidate(
    val name: String,
    val adminTokens: List<String> = emptyList(),
)
