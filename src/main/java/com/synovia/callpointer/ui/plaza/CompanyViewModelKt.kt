@file:JvmName("CompanyViewModelKt")

package com.synovia.callpointer.ui.plaza

/** 빈 별점, 범위 밖 별점, 120자를 넘거나 제어문자가 포함된 의견은 등록하지 못하게 막는다. */
fun reviewFormValid(rating: Int, text: String): Boolean {
    // Counts code points, so an emoji surrogate pair uses one of 120.
    return rating in 1..5 && text.codePointCount(0, text.length) <= 120 &&
        text.all { it.code >= 0x20 && it.code != 0x7f && it.code != 0x2028 && it.code != 0x2029 }
}
