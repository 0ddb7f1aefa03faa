/*
 * Holds three reusable icon lambdas for a top bar (back, chat and settings), each an outlined
 * Material icon with a Korean content description for accessibility. Defining them once as object
 * fields lets callers pass the same composable content instance instead of building a new lambda
 * each time.
 */
package com.synovia.callpointer.ui.common

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsCallPointerTopBarKt {

    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = "뒤로",
        )
    }
    /**
     * Unlike the other two, this lambda has a BoxScope receiver, so it can only be invoked from a
     * slot that provides a BoxScope.
     */
    val chatIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Chat,
            contentDescription = "채팅상담",
        )
    }

    val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Settings,
            contentDescription = "설정 열기",
        )
    }
}
