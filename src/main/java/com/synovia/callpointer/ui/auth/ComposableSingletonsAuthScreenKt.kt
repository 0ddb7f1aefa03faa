/*
 * Holds fixed composable lambdas for the auth screen: a back-arrow icon and the Korean username
 * and sign-up labels.
 */
package com.synovia.callpointer.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAuthScreenKt {
    /**
     * contentDescription is the text that accessibility services read for this icon.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = "로그인으로 돌아가기"
        )
    }

    val usernameLabel: @Composable () -> Unit = {
        Text(text = "아이디")
    }

    /**
     * The RowScope receiver lets this lambda go where row-scoped content is expected, such as a
     * Material3 Button's content slot.
     */
    val signUpLabel: @Composable RowScope.() -> Unit = {
        Text(text = "회원가입")
    }
}
