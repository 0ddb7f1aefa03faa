/*
 * Display states for a permission, each carrying a Korean text label.
 */
package com.synovia.callpointer.ui.more

enum class PermissionDisplayState(val label: String) {
    ALLOWED("허용됨"),
    PARTIAL("일부 허용"),
    OFF("꺼짐"),
    UNSUPPORTED("지원 안 함")
}
