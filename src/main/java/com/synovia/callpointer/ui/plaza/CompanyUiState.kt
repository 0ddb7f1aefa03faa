package com.synovia.callpointer.ui.plaza

import com.synovia.callpointer.data.remote.company.CompanyRecord
import com.synovia.callpointer.data.remote.company.OwnedReview
import com.synovia.callpointer.data.remote.company.PublishedReview
import com.synovia.callpointer.data.remote.company.ReviewableTrip

/** 대행사 Plaza 화면의 내부 상태다. */
data class CompanyUiState(
    val query: String = "",
    val searched: Boolean = false,
    val companies: List<CompanyRecord> = emptyList(),
    val company: CompanyRecord? = null,
    val reviews: List<PublishedReview> = emptyList(),
    val trips: List<ReviewableTrip> = emptyList(),
    val mine: List<OwnedReview> = emptyList(),
    val busy: Boolean = false,
    val error: String? = null,
    val privateError: String? = null,
    val privateLoaded: Boolean = false,
    val editTripId: Long? = null,
    val revision: Int? = null,
    val rating: Int = 0,
    val opinion: String = "",
    val notice: String? = null,
    val info: String? = null,
    val searchCursor: Long? = null,
    val reviewCursor: Long? = null,
    val tripCursor: Long? = null,
    val mineCursor: Long? = null,
)
