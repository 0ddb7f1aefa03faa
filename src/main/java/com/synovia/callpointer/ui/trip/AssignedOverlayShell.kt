/*
 * Shows a small card for an assigned trip, with the company name, a review summary and two buttons
 * that open car directions in Kakao to the departure or destination point. AssignedRouteShell
 * turns the raw location into a TripPoint and builds the route callback. It then hands both to
 * AssignedOverlayShell, which only draws and reports which button was tapped. The enabled rules on
 * the buttons repeat the validity checks inside the callback, so a tap on an enabled button always
 * passes them.
 */
package com.synovia.callpointer.ui.trip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.trip.Company
import com.synovia.callpointer.domain.trip.CompanyReviewState
import com.synovia.callpointer.domain.trip.TripPoint
import com.synovia.callpointer.ui.home.launchKakaoRoute
import com.synovia.callpointer.ui.home.LocationPoint
import com.synovia.callpointer.ui.home.RouteDestination
import com.synovia.callpointer.ui.home.RouteMode
import java.util.Locale

/**
 * The callback takes true for departure and false for destination. It does nothing unless the
 * current position exists and is valid and the chosen point is valid. It is remembered against
 * every input it reads, so it is rebuilt when the location or the points change.
 */
@Composable
fun AssignedRouteShell(company: Company?, reviews: CompanyReviewState, departure: TripPoint?, destination: TripPoint?, currentPosition: LocationPoint?) { val context = LocalContext.current; val currentTrip = currentPosition?.let { TripPoint(it.latitude, it.longitude) }; val onRoute = remember(departure, destination, currentPosition, currentTrip, context) { { isDeparture: Boolean -> val from = if (isDeparture) departure else destination; if (currentPosition != null && currentTrip != null && currentTrip.valid() && from != null && from.valid()) launchKakaoRoute(context, currentPosition, RouteDestination(if (isDeparture) "출발지" else "도착지", from.latitude, from.longitude), RouteMode.CAR) } }; AssignedOverlayShell(company, reviews, departure, destination, currentTrip, preview = false, onRoute = onRoute) }

/**
 * The review label takes the first branch that matches, so a missing company wins over any review
 * state. For example, a summary with rating 4.26 and 12 reviews shows "★ 4.3 · 리뷰 12건", while a
 * count of 0 shows "리뷰 없음" instead. In preview both buttons stay disabled.
 */
@Composable fun AssignedOverlayShell(company: Company?, reviews: CompanyReviewState, departure: TripPoint?, destination: TripPoint?, currentPosition: TripPoint?, preview: Boolean = false, onRoute: (Boolean) -> Unit) { OutlinedCard(Modifier.widthIn(max = 240.dp)) { Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { Text(if (preview) "운행도우미 · 화면 예시" else "배정됨", style = MaterialTheme.typography.labelSmall); Text(company?.displayName ?: "업체정보 확인불가", maxLines = 1, overflow = TextOverflow.Ellipsis); val summary = (reviews as? CompanyReviewState.Available)?.summary; val reviewLabel = when { company == null -> "업체 확인 후 리뷰 조회"; reviews == CompanyReviewState.NotLoaded -> "리뷰 조회 대기"; reviews == CompanyReviewState.Unavailable -> "업체정보 불러오기 실패"; summary?.reviewCount == 0 -> "리뷰 없음"; summary != null -> "★ %.1f · 리뷰 %d건".format(Locale.KOREA, summary.averageRating, summary.reviewCount); else -> "리뷰 확인불가" }; Text(reviewLabel, style = MaterialTheme.typography.bodySmall); summary?.latestPublishedReview?.takeIf { company != null }?.let { Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall) }; Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) { TextButton({ onRoute(true) }, enabled = !preview && currentPosition?.valid() == true && departure?.valid() == true, contentPadding = PaddingValues(horizontal = 4.dp)) { Text("출발길") }; TextButton({ onRoute(false) }, enabled = !preview && currentPosition?.valid() == true && destination?.valid() == true, contentPadding = PaddingValues(horizontal = 4.dp)) { Text("도착길") } } } } }
