/*
 * Holds ready-made composable lambdas for the together screen: icons, dialog titles and bodies,
 * text-field labels and button contents, each created once as a property value. None of them reads
 * outside state, so a caller can pass the same instance as a slot argument on every recomposition.
 * Values with a RowScope receiver fit button-content slots, which place their children in a row.
 * The plain ones fit icon, title, text and label slots. They share no state, and no call order is
 * needed.
 */
package com.synovia.callpointer.ui.together

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Directions
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, capture-free composable content used by TogetherScreen.
internal object ComposableSingletonsTogetherScreenKt {

    /**
     * The content description lets screen readers announce this stand-alone icon, while the icons
     * below pass null so that accessibility services treat them as decorative.
     */
    internal val myLocationIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.MyLocation, contentDescription = "내 위치")
    }

    internal val addIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Add, contentDescription = null)
    }

    internal val writePostLabel: @Composable () -> Unit = {
        Text("글 올리기")
    }

    internal val deletePostTitle: @Composable () -> Unit = {
        Text("함께가기 글 삭제")
    }

    internal val deletePostText: @Composable () -> Unit = {
        Text("이 함께가기 글을 삭제하시겠습니까?")
    }

    internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text("삭제")
    }

    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("취소")
    }

    internal val locationConsentTitle: @Composable () -> Unit = {
        Text("함께가기 위치 공유")
    }

    /**
     * The consent body promises that sharing happens only while this screen is in use and stops on
     * switching tabs or backgrounding the app, so keep it in step with any change to when sharing
     * starts or stops.
     */
    internal val locationConsentText: @Composable () -> Unit = {
        Text("함께가기에서는 현재 이 화면을 사용하는 기사끼리 서로의 최근 위치와 함께가기 정보를 확인합니다. 이 화면을 사용하는 동안에만 공유되며, 다른 탭으로 이동하거나 앱이 백그라운드로 가면 공유가 중단됩니다.")
    }

    internal val shareLocationButtonLabel: @Composable RowScope.() -> Unit = {
        Text("위치 공유하고 사용하기")
    }

    internal val consentCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("취소")
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Refresh, contentDescription = "새로고침")
    }

    internal val messageFieldLabel: @Composable () -> Unit = {
        Text("메시지")
    }

    internal val contactPhoneFieldLabel: @Composable () -> Unit = {
        Text("연락받을 번호")
    }

    /**
     * Tells the user that the contact number is kept on the device after it is first entered.
     */
    internal val contactPhoneSupportingText: @Composable () -> Unit = {
        Text("최초 입력 후 이 기기에 저장됩니다.")
    }

    /**
     * Uses a 6.dp gap between icon and text, where the call, directions and delete contents use
     * 4.dp.
     */
    internal val suggestDevicePhoneButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Phone, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("기기 번호 제안")
    }

    internal val recheckButtonLabel: @Composable RowScope.() -> Unit = {
        Text("다시 확인")
    }

    internal val callButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Phone, contentDescription = null)
        Spacer(Modifier.width(4.dp))
        Text("전화하기")
    }

    internal val directionsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Directions, contentDescription = null)
        Spacer(Modifier.width(4.dp))
        Text("길찾기")
    }

    internal val closePostButtonLabel: @Composable RowScope.() -> Unit = {
        Text("마감하기")
    }

    internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Delete, contentDescription = null)
        Spacer(Modifier.width(4.dp))
        Text("삭제")
    }

    /**
     * Text-only variants of callButtonContent and directionsButtonContent, for places that show
     * these actions without icons.
     */
    internal val callButtonLabel: @Composable RowScope.() -> Unit = {
        Text("전화하기")
    }

    internal val directionsButtonLabel: @Composable RowScope.() -> Unit = {
        Text("길찾기")
    }
}
