package com.synovia.callpointer.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Traffic
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entries are listed in declaration order; label is the tab text, title the screen heading.
 */
enum class MainTab(val label: String, val icon: ImageVector) {
    HOME("홈", Icons.Outlined.Map),
    TOGETHER("함께가기", Icons.Outlined.Groups),
    SIGNAL("콜신호등", Icons.Outlined.Traffic),
    LEDGER("가계부", Icons.AutoMirrored.Outlined.ReceiptLong),
    PLAZA("기사광장", Icons.Outlined.Forum),
    ;

    /**
     * Only HOME differs: titled "콜지도" while its tab reads "홈"; others reuse label.
     */
    val title: String
        get() = if (this == HOME) "콜지도" else label
}
