/*
 * Renders the company review screen from a CompanyViewModel's state flow. CompanyScreen collects
 * that state and routes every callback to the view model, while CompanyContent draws one of three
 * modes in a single lazy list. The mode is the review editor when editTripId is set, company
 * search when no company is selected, and otherwise the company detail with public reviews, the
 * user's trips and their own reviews. Both the system back gesture and the on-screen back button
 * ask vm.back() first and call onExit only when it returns false. Two top-level helpers format a
 * company's rating summary and a UTC timestamp as a Seoul calendar date.
 */
package com.synovia.callpointer.ui.plaza

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.synovia.callpointer.data.remote.company.CompanyRecord
import com.synovia.callpointer.data.remote.company.OwnedReview

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Composable
fun CompanyScreen(
    vm: CompanyViewModel,
    onExit: () -> Unit,
    modifier: Modifier = Modifier
) {
    val state by vm.state.collectAsState()
    // Intercepts the system back gesture so that it unwinds the screen's own state before leaving,
    // using the same rule as the on-screen back button below.
    BackHandler {
        if (!vm.back()) onExit()
    }
    CompanyContent(
        s = state,
        onQuery = vm::query,
        onSearch = { vm.search() },
        onMoreSearch = { vm.search(true) },
        onOpen = vm::open,
        onBack = { if (!vm.back()) onExit() },
        onRefresh = vm::refresh,
        onEdit = vm::edit,
        onRating = vm::rating,
        onOpinion = vm::opinion,
        onSave = vm::save,
        onMore = vm::more,
        modifier = modifier
    )
}

@Composable
fun CompanyContent(
    s: CompanyUiState,
    onQuery: (String) -> Unit,
    onSearch: () -> Unit,
    onMoreSearch: () -> Unit,
    onOpen: (CompanyRecord) -> Unit,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onEdit: (Long, OwnedReview?) -> Unit,
    onRating: (Int) -> Unit,
    onOpinion: (String) -> Unit,
    onSave: () -> Unit,
    onMore: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Separate scroll positions for the search list and the company detail.
    val searchListState = rememberLazyListState()
    val companyListState = rememberLazyListState()
    // Swapping the list state by mode lets the search list keep its scroll position after the user
    // opens a company and comes back.
    val listState = if (s.company == null) searchListState else companyListState
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            TextButton(onClick = onBack, enabled = !s.busy) {
                Text(if (s.company == null) "기사광장으로" else "뒤로")
            }
            Text("업체 리뷰", style = MaterialTheme.typography.headlineSmall)
        }
        // The spinner, error, notice and info lines sit above every mode, and each appears only
        // while its value is set.
        if (s.busy) item { CircularProgressIndicator() }
        s.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        s.notice?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
        s.info?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
        // This check comes first, so the editor replaces the detail view whenever a trip is being
        // edited. The title falls back to an empty string if no company is selected.
        if (s.editTripId != null) {
            item {
                Text(s.company?.displayName.orEmpty(), style = MaterialTheme.typography.titleLarge)
                Text("리뷰는 선택사항입니다. 전화번호·실명·차량번호·계좌번호를 적지 마세요.")
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    (1..5).forEach { value ->
                        FilterChip(s.rating == value, { onRating(value) }, { Text("${value}점") }, enabled = !s.busy)
                    }
                }
            }
            item {
                // The counter counts code points rather than UTF-16 chars, so an emoji made of a
                // surrogate pair adds one, not two. The error flag passes a fixed rating of 1
                // instead of s.rating, so the rating choice never affects it.
                OutlinedTextField(
                    s.opinion,
                    onOpinion,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !s.busy,
                    label = { Text("한줄 리뷰") },
                    supportingText = { Text("${s.opinion.codePointCount(0, s.opinion.length)} / 120자") },
                    isError = !reviewFormValid(1, s.opinion),
                    singleLine = true
                )
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // This button reuses onBack, so leaving the editor to pick another trip goes
                    // through vm.back() like any other back step.
                    OutlinedButton(onClick = onBack, enabled = !s.busy) { Text("관련 운행 선택") }
                    // Unlike the error flag above, sending checks the form with the real selected
                    // rating.
                    Button(onClick = onSave, enabled = !s.busy && reviewFormValid(s.rating, s.opinion)) { Text("전송") }
                }
            }
        } else if (s.company == null) {
            item {
                Text("업체명이나 대표번호로 지사를 찾아보세요.")
                OutlinedTextField(
                    s.query,
                    onQuery,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !s.busy,
                    label = { Text("업체명 또는 대표번호") },
                    singleLine = true
                )
                Button(onClick = onSearch, enabled = !s.busy) { Text("검색") }
            }
            // The empty-result line waits until a search has run and finished loading, so it does
            // not show before the first search or while results are still arriving.
            if (s.searched && s.companies.isEmpty() && !s.busy) item { Text("검색 결과가 없습니다.") }
            // Lazy list keys must be unique, so each company id may appear only once in
            // s.companies.
            items(s.companies, key = { it.id }) {
                Card(Modifier.fillMaxWidth().clickable(enabled = !s.busy) { onOpen(it) }) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(it.displayName, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text(companyRating(it))
                    }
                }
            }
            // The extra-results button shows only while the server returned a search cursor, and
            // it calls search(true) to page on from that cursor.
            if (s.searchCursor != null) item { TextButton({ onMoreSearch() }, enabled = !s.busy) { Text("결과 더 보기") } }
        } else {
            // Inside this branch s.company is known to be non-null, so company needs no null
            // checks.
            val company = s.company
            item {
                Text(company.displayName, style = MaterialTheme.typography.titleLarge)
                if (company.aliases.isNotEmpty()) Text("다른 이름: ${company.aliases.joinToString(" 또는 ")}")
                Text(companyRating(company))
                TextButton(onClick = onRefresh, enabled = !s.busy) { Text("새로고침") }
            }
            // The public-, trip- and mine- prefixes keep keys unique across the three item groups
            // in this one list, even when their ids overlap. For example, one review can appear
            // both publicly and among the user's own.
            items(s.reviews, key = { "public-${it.id}" }) { row ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("★ ${row.rating}")
                        Text(row.shortReview)
                        HorizontalDivider()
                        Text(companyTripDate(row.createdAt))
                    }
                }
            }
            // onMore takes the name of the list to extend: "reviews", "trips" or "mine", each tied
            // to its own cursor.
            if (s.reviewCursor != null) item { TextButton({ onMore("reviews") }, enabled = !s.busy) { Text("리뷰 더 보기") } }
            item { Text("내 리뷰 작성", style = MaterialTheme.typography.titleMedium) }
            s.privateError?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // The no-trips message waits for privateLoaded, so an empty list before the private
            // data arrives is not shown as "none".
            if (s.privateLoaded && s.trips.isEmpty()) {
                item { Text("리뷰할 수 있는 운행이 없습니다. 완료 거래 누적 1건 이상이 필요합니다.") }
            }
            items(s.trips, key = { "trip-${it.id}" }) { trip ->
                Card(
                    Modifier.fillMaxWidth().clickable(enabled = !s.busy) {
                        // When the trip has no own review yet, the editor opens on a blank draft
                        // with rating 0 and saving creates the review.
                        onEdit(trip.id, s.mine.firstOrNull { it.tripId == trip.id })
                    }
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(companyTripDate(trip.completedAt))
                        // Only the exact status "written" counts as reviewed; any other value
                        // shows the optional label.
                        Text(if (trip.reviewStatus == "written") "리뷰 작성 완료" else "선택사항")
                    }
                }
            }
            if (s.tripCursor != null) item { TextButton({ onMore("trips") }, enabled = !s.busy) { Text("운행 더 보기") } }
            if (s.mine.isNotEmpty()) item { Text("내가 작성한 리뷰", style = MaterialTheme.typography.titleMedium) }
            items(s.mine, key = { "mine-${it.id}" }) { row ->
                Card(Modifier.fillMaxWidth().clickable(enabled = !s.busy) { onEdit(row.tripId, row) }) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("★ ${row.rating}")
                        Text(row.shortReview)
                        // Every own review card shows the same pending label, whatever the
                        // review's data.
                        Text("대기", color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
            if (s.mineCursor != null) item { TextButton({ onMore("mine") }, enabled = !s.busy) { Text("내 리뷰 더 보기") } }
        }
    }
}

/**
 * With zero reviews the average is skipped. Otherwise, for example, an average of 4.26 over 12
 * reviews formats as "★ 4.3 · 리뷰 12건".
 */
fun companyRating(c: CompanyRecord): String = if (c.summary.reviewCount == 0) {
    "리뷰 없음 · 0건"
} else {
    String.format(Locale.KOREA, "★ %.1f · 리뷰 %d건", c.summary.averageRating, c.summary.reviewCount)
}

/**
 * The input must match the exact UTC wire form with milliseconds and a literal Z. Any failure in
 * parsing or formatting becomes the fallback text through runCatching.
 */
fun companyTripDate(utc: String): String = runCatching {
    // Locale.ROOT keeps parsing independent of the device's locale.
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).apply {
        timeZone = TimeZone.getTimeZone("UTC")
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next month.
        isLenient = false
    }.let { wire ->
        val position = ParsePosition(0)
        // Parsing with a ParsePosition returns null instead of throwing, so checkNotNull turns a
        // failure into an exception for runCatching to catch.
        val parsed = checkNotNull(wire.parse(utc, position)) { "invalid date" }
        // The parse stops at the end of the pattern, so this rejects input with trailing
        // characters that would otherwise be accepted.
        require(position.index == utc.length)
        SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).apply {
            // Converting to Seoul time (UTC+9) can change the day. For example, 15:30 UTC becomes
            // 00:30 on the next calendar day.
            timeZone = TimeZone.getTimeZone("Asia/Seoul")
        }.format(parsed)
    }
}.getOrDefault("완료일 미확인")
