/*
 * Derives an observed call type from a candidate: only two app-specific matches give DELIVERY,
 * DRIVER is never returned, and everything else falls back to UNKNOWN.
 */
@file:JvmName("ObservedCallTypeKt")

package com.synovia.callpointer.signal

fun CallCandidate.observedCallType(): ObservedCallType = when {
    sourceApp == SupportedCallApp.ICON && callType == "탁송" -> ObservedCallType.DELIVERY
    // For the Kakao app, the pre-accept source is also required, so a Kakao candidate from any
    // other source stays UNKNOWN.
    sourceApp == SupportedCallApp.KAKAO &&
        sourceType == CandidateSource.KAKAO_PRE_ACCEPT &&
        callType == "DELIVERY" -> ObservedCallType.DELIVERY
    else -> ObservedCallType.UNKNOWN
}
