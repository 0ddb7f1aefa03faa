package com.synovia.callpointer.signal

// Logi 키트 3종(D1=com.logisoft.Logi4 / D2=com.logisoft.Logi5 / D3=com.logisoft.Logi6)을
// 패키지명으로 구분한다. 그 밖의 패키지는 UNKNOWN.
enum class LogiVariant {
    D1,
    D2,
    D3,
    UNKNOWN;

    companion object {
        /**
         * Matching is exact and case-sensitive; null or any other package gives UNKNOWN.
         */
        fun fromPackage(pkg: String?): LogiVariant = when (pkg) {
            "com.logisoft.Logi4" -> D1
            "com.logisoft.Logi5" -> D2
            "com.logisoft.Logi6" -> D3
            else -> UNKNOWN
        }
    }
}
