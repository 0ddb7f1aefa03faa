package com.synovia.callpointer

import android.app.Application
import com.synovia.callpointer.livetest.LiveTestRuntime
import com.kakao.vectormap.KakaoMapSdk

/**
 * 앱 시작 시 라이브 테스트 런타임과 카카오맵 SDK를 초기화하는 Application 클래스.
 *
 * 앱 키가 비어있을 경우 [KakaoMapSdk.init] 호출을 생략한다.
 */
class CallPointerApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        LiveTestRuntime.initialize(this)
        // LiveTestRuntime initializes regardless of the key; a blank key skips only the map SDK,
        // which then stays uninitialized.
        if (KAKAO_NATIVE_APP_KEY.isNotBlank()) {
            KakaoMapSdk.init(this, KAKAO_NATIVE_APP_KEY)
        }
    }

    private companion object {
        /** 카카오 Native App Key. */
        const val KAKAO_NATIVE_APP_KEY: String = "YOUR_KAKAO_NATIVE_APP_KEY"
    }
}
