package com.synovia.callpointer.signal

/** Where a candidate was read; a higher priority wins when one call is read from several sources. */
enum class CandidateSource(val priority: Int) {
    POPUP(5),
    CLICKED_ROW(4),
    LIST_ROW(2),
    ROOT_FALLBACK(1),
    ICON_DETAIL(5),
    LOGI_ALLOCATION(5),
    TMAP_PRE_ACCEPT(5),
    TMAP_LIST_ROW(2),
    KAKAO_PRE_ACCEPT(5),
    KAKAO_LIST_ROW(2),
}
