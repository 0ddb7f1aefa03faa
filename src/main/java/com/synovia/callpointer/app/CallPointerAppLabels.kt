package com.synovia.callpointer.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Typed as RowScope content so each label can fill a Row-scoped content slot.
 */
internal val setupStatusLabel: @Composable RowScope.() -> Unit = {
    Text("처음 설정 · 업무 준비 상태 확인")
}

internal val driverBenefitLabel: @Composable RowScope.() -> Unit = {
    Text("기사님 혜택")
}
