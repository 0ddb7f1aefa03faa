/*
 * A sealed set of UI states for return strategies, so a when over them needs no else branch.
 */
package com.synovia.callpointer.ui.home

sealed interface ReturnStrategyUiState {
    data object Idle : ReturnStrategyUiState
    data object Loading : ReturnStrategyUiState
    data class Success(val result: ReturnStrategyResult) : ReturnStrategyUiState
    /**
     * A separate case from Error, with its own message.
     */
    data class DataUnavailable(val message: String) : ReturnStrategyUiState
    data class Error(val message: String) : ReturnStrategyUiState
}
