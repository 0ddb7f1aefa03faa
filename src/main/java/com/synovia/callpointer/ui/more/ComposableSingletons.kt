/*
 * Holds the fixed pieces of composable content for MoreScreen: decorative menu icons, dialog
 * titles and body text, a text-field label and button labels, all in Korean. Each value is created
 * once with the object and can be passed straight into slot parameters, so callers share one
 * lambda instead of building a new one per composition. Values typed `() -> Unit` are wrapped in
 * `composableLambdaInstance`, while the `RowScope` button labels are plain lambdas. None of them
 * captures state, so their output never changes.
 */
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
    internal val benefitsIcon: @Composable () -> Unit =
        composableLambdaInstance(-814148119, false, @Composable {
            // A null `contentDescription` makes the icon decorative, so accessibility services
            // skip it and rely on the neighbouring menu text.
            Icon(
                Icons.Outlined.AutoAwesome,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val helpIcon: @Composable () -> Unit =
        composableLambdaInstance(-1372132182, false, @Composable {
            Icon(
                Icons.AutoMirrored.Outlined.HelpOutline,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val accountIcon: @Composable () -> Unit =
        composableLambdaInstance(1417788133, false, @Composable {
            Icon(
                Icons.Outlined.AccountCircle,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    /**
     * The `RowScope` receiver matches the content slot of Material 3 buttons, so this label ("Log
     * out") can be passed directly as a button's content.
     */
    internal val logoutButtonLabel: @Composable RowScope.() -> Unit = {
        Text("로그아웃")
    }

    internal val workSetupIcon: @Composable () -> Unit =
        composableLambdaInstance(-1993315750, false, @Composable {
            Icon(
                Icons.Outlined.SettingsSuggest,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("저장")
    }

    /**
     * Renders the same "Cancel" text as `resetCancelButtonLabel`; changing one does not change the
     * other.
     */
    internal val phoneCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("취소")
    }

    internal val editContactPhoneTitle: @Composable () -> Unit =
        composableLambdaInstance(1681870357, false, @Composable {
            Text("연락받을 번호 수정")
        }) as @Composable () -> Unit

    internal val resetConsentTitle: @Composable () -> Unit =
        composableLambdaInstance(2121181483, false, @Composable {
            Text("위치 공유 동의 초기화")
        }) as @Composable () -> Unit

    internal val resetConsentText: @Composable () -> Unit =
        composableLambdaInstance(1728182538, false, @Composable {
            // The two sentences ask the user to confirm the consent reset and say consent is
            // requested again on the next entry; the trailing space in the first part keeps them
            // separated when joined.
            Text(
                "함께가기 위치 공유 동의를 초기화하시겠습니까? " +
                    "다음 함께가기 진입 시 다시 동의를 요청합니다."
            )
        }) as @Composable () -> Unit

    internal val resetButtonLabel: @Composable RowScope.() -> Unit = {
        Text("초기화")
    }

    internal val newPhoneFieldLabel: @Composable () -> Unit =
        composableLambdaInstance(-676632284, false, @Composable {
            Text("새 번호")
        }) as @Composable () -> Unit

    internal val resetCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("취소")
    }

    internal val placeDataIcon: @Composable () -> Unit =
        composableLambdaInstance(-256164056, false, @Composable {
            // All icons here use the Outlined set, except `helpIcon`, which uses the AutoMirrored
            // variant so it flips in right-to-left layouts.
            Icon(
                Icons.Outlined.CloudSync,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val locationSharingIcon: @Composable () -> Unit =
        composableLambdaInstance(1558362192, false, @Composable {
            Icon(
                Icons.Outlined.LockReset,
                contentDescription = null
            )
        }) as @Composable () -> Unit

    internal val contactPhoneIcon: @Composable () -> Unit =
        composableLambdaInstance(301820007, false, @Composable {
            Icon(
                Icons.Outlined.ContactPhone,
                contentDescription = null
            )
        }) as @Composable () -> Unit

}
