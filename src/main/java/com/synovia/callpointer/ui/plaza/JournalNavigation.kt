package com.synovia.callpointer.ui.plaza

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 화면 사이에서 기사수첩(journal) 화면으로의 이동 요청을 주고받는 신호입니다.
 */
object JournalNavigation {
    /** true = 기사수첩 화면 이동 요청. */
    val requested = MutableStateFlow(false)
}
