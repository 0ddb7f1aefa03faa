/*
 * The three possible outcomes an attempt to launch a route can report.
 */
package com.synovia.callpointer.ui.home

enum class RouteLaunchResult {
    KAKAO_MAP,
    MOBILE_WEB,
    FAILED,
}
