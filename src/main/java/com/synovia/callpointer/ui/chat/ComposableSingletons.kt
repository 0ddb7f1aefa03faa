/*
 * Holds fixed Korean text composables as shared lambda values, so chat screens can hand the same
 * instances to list item, row and label slots. Each value only emits a Text and keeps no state.
 * Its receiver type decides which slot it fits.
 */
package com.synovia.callpointer.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget

internal object ComposableSingletons {
  /**
   * The LazyItemScope receiver limits this to lazy list item content, and titleLarge marks it as a
   * heading.
   */
  val newThreadTitle: @Composable LazyItemScope.() -> Unit = @ComposableTarget(applier = "androidx.compose.ui.UiComposable") { Text(text = "새 상담 시작", style = MaterialTheme.typography.titleLarge) }

  val inquiryTypeLabel: @Composable LazyItemScope.() -> Unit = @ComposableTarget(applier = "androidx.compose.ui.UiComposable") { Text(text = "문의 유형") }

  /**
   * With no receiver, this fits plain slots such as a text field label.
   */
  val subjectLabel: @Composable () -> Unit =
      @ComposableTarget(applier = "androidx.compose.ui.UiComposable") { Text(text = "제목") }

  val messageLabel: @Composable () -> Unit = @ComposableTarget(applier = "androidx.compose.ui.UiComposable") { Text(text = "메시지") }

  /**
   * bodySmall keeps this warning about sensitive data and stored conversations visually secondary.
   */
  val sensitiveInfoNotice: @Composable LazyItemScope.() -> Unit = @ComposableTarget(applier = "androidx.compose.ui.UiComposable") { Text(text = "비밀번호·계좌·정확한 개인 위치 등 민감정보는 보내지 마세요. 상담은 운영 DB에 보관됩니다.", style = MaterialTheme.typography.bodySmall) }

  /**
   * The RowScope receiver means these fit only RowScope content slots. This repeats newThreadTitle's
   * text without its titleLarge style.
   */
  val newThreadButtonLabel: @Composable RowScope.() -> Unit = @ComposableTarget(applier = "androidx.compose.ui.UiComposable") {
    Text(text = "새 상담 시작")
  }

  val retryButtonLabel: @Composable RowScope.() -> Unit = @ComposableTarget(applier = "androidx.compose.ui.UiComposable") { Text(text = "다시 시도") }

  val emptyHistoryText: @Composable LazyItemScope.() -> Unit = @ComposableTarget(applier = "androidx.compose.ui.UiComposable") { Text(text = "상담 이력이 없습니다.") }

  /**
   * The count here is fixed text and nothing in this object ties it to the number of items
   * actually loaded.
   */
  val recentLimitNotice: @Composable LazyItemScope.() -> Unit = @ComposableTarget(applier = "androidx.compose.ui.UiComposable") { Text(text = "최근 100개 상담을 표시합니다.") }
}
