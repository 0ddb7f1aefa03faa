package com.synovia.callpointer.signal

/**
 * Driver apps whose screens are read. Names equal LedgerSourceApp's, so
 * `LedgerSourceApp.valueOf(app.name)` maps a supported app to its ledger source.
 */
enum class SupportedCallApp(val packageNames: List<String>, val displayName: String) {
    LOGI(listOf("com.logisoft.Logi4", "com.logisoft.Logi5", "com.logisoft.Logi6"), "로지"),
    CALLMANER(listOf("com.callmanerdriver2sharp1", "com.callmanerdriver2sharp2"), "콜마너"),
    ICON(listOf("com.idriver", "com.idriverB", "com.idriverC"), "아이콘"),
    TMAP(listOf("com.tmapmobility.drive.driver"), "티맵"),
    KAKAO(listOf("com.kakao.wheel.driver"), "카카오"),
    UNKNOWN(emptyList(), "미지원");

    companion object {
        /** Exact package match; null or any other package gives UNKNOWN. */
        fun fromPackage(pkg: String?): SupportedCallApp = entries.firstOrNull { pkg in it.packageNames } ?: UNKNOWN
    }
}
