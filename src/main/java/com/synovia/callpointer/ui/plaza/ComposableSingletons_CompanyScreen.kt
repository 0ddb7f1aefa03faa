/*
 * Holds the fixed composable pieces of the company and review screen: Korean labels, headers,
 * empty-list messages and a loading bar. The lambda types set where each piece fits. LazyItemScope
 * pieces are lazy-list items, RowScope pieces are button contents, and plain pieces are text-field
 * labels. Each is a top-level val built once, so every use gets the same lambda instance. Some
 * pieces are private and reached through internal getters further down.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * fillMaxWidth stretches the indeterminate progress bar across the whole list row while loading.
 */
internal val loadingBar: @Composable LazyItemScope.() -> Unit = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }

/**
 * Takes no receiver because a text-field label slot expects a plain composable; the label marks
 * the one-line opinion as optional.
 */
private val _opinionFieldLabel: @Composable () -> Unit = { Text("한 줄 의견 (선택)") }

internal val skipButtonLabel: @Composable RowScope.() -> Unit = { Text("건너뛰기") }

private val _saveButtonLabel: @Composable RowScope.() -> Unit = { Text("저장") }

internal val companySearchFieldLabel: @Composable () -> Unit = { Text("업체명 또는 대표번호 검색") }

internal val searchButtonLabel: @Composable RowScope.() -> Unit = { Text("검색") }

private val _noSearchResultsText: @Composable LazyItemScope.() -> Unit = { Text("검색 결과가 없습니다.") }

private val _moreCompaniesButtonLabel: @Composable RowScope.() -> Unit = { Text("업체 더 보기") }

internal val refreshButtonLabel: @Composable RowScope.() -> Unit = { Text("새로고침") }

private val _moreReviewsButtonLabel: @Composable RowScope.() -> Unit = { Text("리뷰 더 보기") }

/**
 * The Column stacks a titleMedium heading over a note that only drivers who actually made the trip
 * may review, and that reviewing can wait.
 */
private val _completedTripsHeader: @Composable LazyItemScope.() -> Unit = {
    Column {
        Text("내가 완료한 운행", style = MaterialTheme.typography.titleMedium)
        Text(
            text = "실제 운행 기사만 리뷰를 작성할 수 있습니다. 나중에 작성해도 됩니다.",
        )
    }
}

private val _noReviewableTripsText: @Composable LazyItemScope.() -> Unit = { Text("리뷰를 작성할 수 있는 완료 운행이 없습니다.") }

internal val writeTripReviewButtonLabel: @Composable RowScope.() -> Unit = { Text("이 운행 리뷰 작성") }

internal val moreTripsButtonLabel: @Composable RowScope.() -> Unit = { Text("완료 운행 더 보기") }

private val _myReviewsTitle: @Composable LazyItemScope.() -> Unit = { Text("내가 작성한 리뷰", style = MaterialTheme.typography.titleMedium) }

private val _editReviewButtonLabel: @Composable RowScope.() -> Unit = { Text("리뷰 수정") }

internal val moreMyReviewsButtonLabel: @Composable RowScope.() -> Unit = { Text("내 리뷰 더 보기") }

/**
 * Each getter hands back the stored private lambda unchanged, so every caller gets the same
 * instance.
 */
internal val opinionFieldLabel get() = _opinionFieldLabel

internal val saveButtonLabel get() = _saveButtonLabel

internal val completedTripsHeader get() = _completedTripsHeader

internal val moreReviewsButtonLabel get() = _moreReviewsButtonLabel

internal val editReviewButtonLabel get() = _editReviewButtonLabel

internal val noSearchResultsText get() = _noSearchResultsText

internal val myReviewsTitle get() = _myReviewsTitle

internal val noReviewableTripsText get() = _noReviewableTripsText

internal val moreCompaniesButtonLabel get() = _moreCompaniesButtonLabel
