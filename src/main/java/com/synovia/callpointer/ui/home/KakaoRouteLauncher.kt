/*
 * Turns a Place or KakaoSearchPlace into a RouteDestination, formats a Kakao route query from the
 * start and destination coordinates plus a travel mode, and opens it. launchKakaoRoute tries the
 * kakaomap app scheme first and falls back to the mobile web route page. It reports which of the
 * two opened, or FAILED when both startActivity calls throw.
 */
package com.synovia.callpointer.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.synovia.callpointer.domain.model.KakaoSearchPlace
import com.synovia.callpointer.domain.model.Place
import java.util.Locale

internal fun Place.toRouteDestination() = RouteDestination(
    name = name,
    latitude = latitude,
    longitude = longitude,
)

internal fun KakaoSearchPlace.toRouteDestination() = RouteDestination(
    name = name,
    latitude = latitude,
    longitude = longitude,
)

/**
 * Locale.US keeps a dot as the decimal separator, and seven decimals are always written, so a
 * start of 37.5,127.0 becomes sp=37.5000000,127.0000000.
 */
internal fun buildKakaoRouteQuery(
    start: LocationPoint,
    destination: RouteDestination,
    mode: RouteMode,
): String =
    String.format(
        Locale.US,
        "sp=%.7f,%.7f&ep=%.7f,%.7f&by=%s",
        start.latitude,
        start.longitude,
        destination.latitude,
        destination.longitude,
        mode.schemeValue,
    )

/**
 * 카카오맵 길찾기를 출발지/목적지 좌표와 이동수단으로 연다.
 * 카카오맵 앱을 먼저 시도하고, 실패하면 카카오 모바일 웹 길찾기로 fallback.
 */
internal fun launchKakaoRoute(
    context: Context,
    start: LocationPoint,
    destination: RouteDestination,
    mode: RouteMode,
): RouteLaunchResult {
    val query = buildKakaoRouteQuery(start, destination, mode)

    // 1차: 카카오맵 앱의 길찾기 scheme.
    val appUri = Uri.parse("kakaomap://route?$query")
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an Activity.
    val appIntent = Intent(Intent.ACTION_VIEW, appUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(appIntent)
        return RouteLaunchResult.KAKAO_MAP
    } catch (_: Exception) {
        // 카카오맵 미설치
    }

    // 2차: 카카오 모바일 웹 길찾기.
    return try {
        val webUri = Uri.parse("https://m.map.kakao.com/scheme/route?$query")
        val webIntent = Intent(Intent.ACTION_VIEW, webUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(webIntent)
        RouteLaunchResult.MOBILE_WEB
    } catch (_: Exception) {
        RouteLaunchResult.FAILED
    }
}

/**
 * Place overload that converts with toRouteDestination and delegates to the RouteDestination
 * version.
 */
internal fun buildKakaoRouteQuery(
    start: LocationPoint,
    destination: Place,
    mode: RouteMode,
): String = buildKakaoRouteQuery(start, destination.toRouteDestination(), mode)
