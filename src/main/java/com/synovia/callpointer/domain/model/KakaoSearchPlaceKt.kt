@file:JvmName("KakaoSearchPlaceKt")

package com.synovia.callpointer.domain.model

/**
 * Road address first, then lot-number address, then a fixed placeholder, so the result is never
 * blank.
 */
val KakaoSearchPlace.primaryAddress: String
    get() = roadAddress
        .ifBlank { address }
        .ifBlank { "주소 정보 없음" }

// Lot-number address, only when it differs from the primary one
val KakaoSearchPlace.secondaryAddress: String?
    get() = address
        .takeIf { it.isNotBlank() && it != primaryAddress }

// Last segment of a "A > B > C" category path
val KakaoSearchPlace.displayCategoryName: String
    get() = categoryName
        .substringAfterLast('>')
        .trim()
        .ifBlank { "분류 정보 없음" }
