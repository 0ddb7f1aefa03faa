/*
 * Holds the company screen's state in one StateFlow and changes it through suspending CompanyApi
 * calls. Most public actions go through run, which refuses to start while busy and turns failures
 * into a notice. Search fills companies; opening a company loads the public detail and reviews
 * first, then the login-only trips and own reviews. Paging appends the next cursor page and drops
 * duplicate ids, and saving a review reloads the open company.
 */
package com.synovia.callpointer.ui.plaza

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.synovia.callpointer.data.remote.company.CompanyApi
import com.synovia.callpointer.data.remote.company.CompanyRecord
import com.synovia.callpointer.data.remote.company.OwnedReview
import com.synovia.callpointer.data.remote.company.ReviewRequest

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import retrofit2.HttpException

class CompanyViewModel(
    private val api: CompanyApi,
    private val token: suspend () -> String?
) : ViewModel() {
    private val mutable = MutableStateFlow(CompanyUiState())
    val state = mutable.asStateFlow()
    private var job: Job? = null

    /**
     * A null token throws IllegalStateException, which run or load catch, so the user sees
     * message's generic text.
     */
    private suspend fun auth(): String {
        val current = token() ?: error("로그인이 필요합니다.")
        return "Bearer $current"
    }

    /**
     * Only the HTTP statuses 401, 409 and 429 get their own text; every other failure, including
     * the login error from auth, gets the generic one.
     */
    private fun message(e: Exception): String {
        val code = (e as? HttpException)?.code()
        return when (code) {
            401 -> "로그인이 만료되었습니다. 다시 로그인해주세요."
            409 -> "운행 상태 또는 리뷰가 변경되었습니다. 새로고침 후 확인해주세요."
            429 -> "요청이 많습니다. 잠시 후 다시 시도해주세요."
            else -> "업체정보를 불러오거나 저장하지 못했습니다. 다시 시도해주세요."
        }
    }

    private fun run(block: suspend () -> Unit) {
        // The busy flag drops a second action silently while one is running, so these blocks never
        // overlap.
        if (state.value.busy) return
        mutable.update { it.copy(busy = true, notice = null) }
        job = viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that clearing viewModelScope is not shown as a
                // failure notice.
                throw e
            } catch (e: Exception) {
                mutable.update { it.copy(notice = message(e)) }
            } finally {
                // Busy is cleared on success, failure and cancellation alike.
                mutable.update { it.copy(busy = false) }
            }
        }
    }

    /**
     * Changing the query resets results and cursor, so a later more-search never mixes pages from
     * two queries.
     */
    fun query(v: String) { mutable.update { it.copy(query = v.take(100), searched = false, companies = emptyList(), searchCursor = null) } }

    fun search(more: Boolean = false) = run {
        val s = state.value
        // A blank query still goes to the API; only a one-character trimmed query, such as " a ",
        // is refused.
        if (s.query.isNotBlank() && s.query.trim().length < 2) {
            mutable.update { it.copy(notice = "검색어를 두 글자 이상 입력해주세요.") }
            return@run
        }
        val page = api.search(s.query.trim(), if (more) s.searchCursor else null)
        val companies = if (more) (s.companies + page.companies).distinctBy { it.id } else page.companies
        // If the user edited the query during the call, for example "ab" to "abc", the stale page
        // is discarded.
        mutable.update { if (it.query != s.query) it else it.copy(companies = companies, searched = true, searchCursor = page.nextCursor) }
    }

    /** The state with no company's reviews, trips, cursors or edit left over. */
    private fun cleared(s: CompanyUiState, company: CompanyRecord? = s.company) = s.copy(company = company, reviews = emptyList(), trips = emptyList(), mine = emptyList(), error = null, privateLoaded = false, editTripId = null, info = null, reviewCursor = null, tripCursor = null, mineCursor = null)

    /**
     * Unlike open, this keeps the previous company object until load replaces it.
     */
    fun openId(id: Long) = run {
        mutable.update { cleared(it) }
        load(id)
    }

    fun open(c: CompanyRecord) = run {
        mutable.update { cleared(it, c) }
        load(c.id)
    }

    private suspend fun load(id: Long) {
        // A missing company aborts before the reviews are fetched, and run shows the generic
        // notice.
        val detail = api.detail(id).company ?: error("missing company")
        val reviews = api.reviews(id)
        mutable.update { it.copy(company = detail, reviews = reviews.reviews, reviewCursor = reviews.nextCursor) }
        // Trips and own reviews need a login; a failure there is kept as the detail error.
        try {
            val bearer = auth()
            val myTrips = api.trips(bearer, id)
            val mine = api.mine(bearer, id)
            mutable.update { it.copy(trips = myTrips.trips, mine = mine.myReviews, error = null, privateLoaded = true, tripCursor = myTrips.nextCursor, mineCursor = mine.nextCursor) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A private-load failure leaves the public detail in place and marks the private lists
            // as not loaded.
            mutable.update { it.copy(error = message(e), privateLoaded = false) }
        }
    }

    fun refresh() = run { state.value.company?.let { load(it.id) } }
    /**
     * Merging starts from the snapshot taken before the call, and an unknown kind does nothing.
     */
    fun more(kind: String) = run {
        val s = state.value
        val id = s.company?.id ?: return@run
        when (kind) {
            "mine" -> {
                val page = api.mine(auth(), id, s.mineCursor)
                mutable.update { it.copy(mine = (s.mine + page.myReviews).distinctBy { review -> review.id }, mineCursor = page.nextCursor) }
            }
            "trips" -> {
                val page = api.trips(auth(), id, s.tripCursor)
                mutable.update { it.copy(trips = (s.trips + page.trips).distinctBy { trip -> trip.id }, tripCursor = page.nextCursor) }
            }
            "reviews" -> {
                val page = api.reviews(id, s.reviewCursor)
                mutable.update { it.copy(reviews = (s.reviews + page.reviews).distinctBy { review -> review.id }, reviewCursor = page.nextCursor) }
            }
        }
    }

    /**
     * With no review given, revision stays null and rating starts at 0, so save later creates
     * instead of updating.
     */
    fun edit(id: Long, review: OwnedReview? = null) {
        if (state.value.busy) return
        mutable.update { it.copy(editTripId = id, revision = review?.revision, rating = review?.rating ?: 0, opinion = review?.shortReview.orEmpty(), info = null, notice = null) }
    }
    fun rating(v: Int) { mutable.update { it.copy(rating = v) } }
    fun opinion(v: String) { mutable.update { it.copy(opinion = v) } }

    /**
     * Returns true when the press was handled: it is swallowed while busy, closes the edit form
     * first, then the company.
     */
    fun back(): Boolean = when {
        state.value.busy -> true
        state.value.editTripId != null -> { mutable.update { it.copy(editTripId = null, notice = null) }; true }
        state.value.company != null -> { mutable.update { it.copy(company = null, error = null, info = null, notice = null) }; true }
        else -> false
    }

    fun save() = run {
        val s = state.value
        val trip = s.editTripId ?: return@run
        // An invalid form returns without a notice.
        if (!reviewFormValid(s.rating, s.opinion)) return@run
        val request = ReviewRequest(trip, s.rating, s.opinion, s.revision)
        val bearer = auth()
        if (s.revision != null) api.update(bearer, request) else api.create(bearer, request)
        mutable.update { it.copy(editTripId = null, info = "리뷰를 저장했습니다. 운영 검토 후 공개됩니다.") }
        // If this reload fails, the saved info remains and run also shows a failure notice.
        s.company?.let { load(it.id) }
    }
}
