/*
 * Models location availability as five singleton states. As data objects, each compares equal by
 * type and prints its own name from toString.
 */
package com.synovia.callpointer.ui.together

sealed interface TogetherLocationUiState {
    data object Available : TogetherLocationUiState
    data object Checking : TogetherLocationUiState
    data object PermissionRequired : TogetherLocationUiState
    data object ServicesDisabled : TogetherLocationUiState
    data object Unavailable : TogetherLocationUiState
}
