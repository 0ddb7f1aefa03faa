package com.synovia.callpointer.ui.more

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.CloudSync
import androidx.compose.material.icons.outlined.ContactPhone
import androidx.compose.material.icons.outlined.LockReset
import androidx.compose.material.icons.outlined.SettingsSuggest
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, non-capturing composable lambdas used by MoreScreen.
internal object MoreScreenSingletons {
    /**
     * Each value here is created once and then reused, so the same instance is passed on every
     * recomposition. The integer key identifies this lambda's group and must differ from every
     * other key in this object. Passing false marks the lambda as untracked, since it captures no
     * state.
     */
    internal val `lambda$-814148119`: @Composable () -> Unit =
        composableLambdaInstance(-814148119, false, @Composable {
            // A null contentDescription marks the icon as decorative, so screen readers skip it.
            Icon(
                Icons.Outlined.AutoAwesome,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val `lambda$-1372132182`: @Composable () -> Unit =
        composableLambdaInstance(-1372132182, false, @Composable {
            Icon(
                Icons.AutoMirrored.Outlined.HelpOutline,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val `lambda$1417788133`: @Composable () -> Unit =
        composableLambdaInstance(1417788133, false, @Composable {
            Icon(
                Icons.Outlined.AccountCircle,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    /**
     * The RowScope receiver lets this lambda fill row-shaped content slots such as button content.
     * The scope itself is ignored.
     */
    internal val `lambda$1334066109`: @Composable RowScope.() -> Unit = {
        Text("로그아웃")
    }

    internal val `lambda$-1993315750`: @Composable () -> Unit =
        composableLambdaInstance(-1993315750, false, @Composable {
            Icon(
                Icons.Outlined.SettingsSuggest,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val `lambda$1986372924`: @Composable RowScope.() -> Unit = {
        Text("저장")
    }

    /**
     * This has the same "취소" label as a later lambda, but it stays a separate instance with its
     * own key.
     */
    internal val `lambda$1556714618`: @Composable RowScope.() -> Unit = {
        Text("취소")
    }

    internal val `lambda$1681870357`: @Composable () -> Unit =
        composableLambdaInstance(1681870357, false, @Composable {
            Text("연락받을 번호 수정")
        }) as @Composable () -> Unit

    internal val `lambda$2121181483`: @Composable () -> Unit =
        composableLambdaInstance(2121181483, false, @Composable {
            Text("위치 공유 동의 초기화")
        }) as @Composable () -> Unit

    internal val `lambda$1728182538`: @Composable () -> Unit =
        composableLambdaInstance(1728182538, false, @Composable {
            // The trailing space in the first literal keeps the two sentences apart once they are
            // concatenated into one string.
            Text(
                "함께가기 위치 공유 동의를 초기화하시겠습니까? " +
                    "다음 함께가기 진입 시 다시 동의를 요청합니다."
            )
        }) as @Composable () -> Unit

    internal val `lambda$-616270190`: @Composable RowScope.() -> Unit = {
        Text("초기화")
    }

    internal val `lambda$-676632284`: @Composable () -> Unit =
        composableLambdaInstance(-676632284, false, @Composable {
            Text("새 번호")
        }) as @Composable () -> Unit

    internal val `lambda$-1402268080`: @Composable RowScope.() -> Unit = {
        Text("취소")
    }

    internal val `lambda$-256164056`: @Composable () -> Unit =
        composableLambdaInstance(-256164056, false, @Composable {
            Icon(
                Icons.Outlined.CloudSync,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val `lambda$1558362192`: @Composable () -> Unit =
        composableLambdaInstance(1558362192, false, @Composable {
            Icon(
                Icons.Outlined.LockReset,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val `lambda$301820007`: @Composable () -> Unit =
        composableLambdaInstance(301820007, false, @Composable {
            Icon(
                Icons.Outlined.ContactPhone,
                contentDescription = null
            )
        }) as @Composable () -> Unit

}
