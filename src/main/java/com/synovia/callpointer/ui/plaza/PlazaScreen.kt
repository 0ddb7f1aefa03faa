package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** "기사광장으로" 버튼 문구입니다. */
val goToForumLabel: @Composable RowScope.() -> Unit = { Text("기사광장으로") }
