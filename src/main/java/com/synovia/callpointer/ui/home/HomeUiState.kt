package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.Place

/**
 * 홈 화면의 UI 상태
 * 로딩 중, 성공, 에러, 장소가 없는 경우를 구분
 */
sealed interface HomeUiState {
    data object Loading : HomeUiState
    data class Success(val places: List<Place>) : HomeUiState
    data class Error(val message: String) : HomeUiState
    /**
     * Separate from Success, which carries the place list.
     */
    data object Empty : HomeUiState
}
