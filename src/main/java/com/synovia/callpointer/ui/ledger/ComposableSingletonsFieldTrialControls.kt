/*
 * Keeps one RowScope composable lambda, created once with the object, that shows the fixed Korean
 * label for refreshing pending evaluations and can be passed as Button-style row content.
 */
@file:Suppress("FunctionName", "ObjectPropertyName")

package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsFieldTrialControls {
    val refreshPendingReviewsButtonLabel: (@Composable RowScope.() -> Unit) =
        {
            Text(
                            "평가 대기 새로고침",
                        )
        }
}
