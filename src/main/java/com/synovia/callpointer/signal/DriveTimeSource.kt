package com.synovia.callpointer.signal

/** 소요 시간 값의 출처. */
enum class DriveTimeSource { APP_PROVIDED, KAKAO_ROUTE_EXACT, KAKAO_ROUTE_DONG_APPROX, UNKNOWN }
