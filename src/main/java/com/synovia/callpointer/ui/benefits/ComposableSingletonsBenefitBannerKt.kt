/*
 * Provides fixed Korean text labels for the benefit banner's homepage, hide-for-today and close
 * buttons.
 */
package com.synovia.callpointer.ui.benefits

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsBenefitBannerKt {
    /**
     * Each label has a RowScope receiver so it can be passed as a button's content.
     */
    val homepageButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "홈페이지 보기")
    }

    val hideTodayButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "오늘 하루 보지 않기")
    }

    val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "닫기")
    }
}
