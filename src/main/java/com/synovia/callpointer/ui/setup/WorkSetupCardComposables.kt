/*
 * Holds the Korean button labels for the work setup card as composable lambdas. Each fits the
 * RowScope content slot that Material3 buttons take, so it can be passed in directly.
 */
package com.synovia.callpointer.ui.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object WorkSetupCardComposables {
    /**
     * Each label is a stored value, created once with the object rather than rebuilt on every
     * recomposition.
     */
    val accessibilitySettingsButtonText: @Composable RowScope.() -> Unit = { Text("접근성 설정 열기") }
    val otherAppSettingsButtonText: @Composable RowScope.() -> Unit = { Text("다른 앱 위 표시 설정 열기") }
    val readinessCheckButtonText: @Composable RowScope.() -> Unit = { Text("준비 상태 다시 확인") }
    val autoWorkSetupButtonText: @Composable RowScope.() -> Unit = { Text("자동 업무 보조 설정") }
    val autoWorkStartButtonText: @Composable RowScope.() -> Unit = { Text("자동 업무 보조 시작") }
    val cancelKeepSettingsButtonText: @Composable RowScope.() -> Unit = { Text("취소 · 기존 설정 유지") }
    val autoWorkStopButtonText: @Composable RowScope.() -> Unit = { Text("자동 업무 보조 끄기") }
}
