package com.synovia.callpointer.ui.common

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The shell's top bar: a back button while a screen is stacked over the tabs, the chat entry with
 * its unread badge, and the settings entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallPointerTopBar(
    title: String,
    showBack: Boolean,
    unreadCount: Int,
    onBack: () -> Unit,
    onChat: () -> Unit,
    onSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TopAppBar(
        title = { Text(title) },
        modifier = modifier,
        navigationIcon = {
            if (showBack) {
                IconButton(onClick = onBack, content = ComposableSingletonsCallPointerTopBarKt.backIcon)
            }
        },
        actions = {
            IconButton(onClick = onChat) {
                BadgedBox(
                    badge = {
                        if (unreadCount > 0) {
                            Badge { Text(if (unreadCount > 99) "99+" else unreadCount.toString()) }
                        }
                    },
                    content = ComposableSingletonsCallPointerTopBarKt.chatIcon,
                )
            }
            IconButton(onClick = onSettings, content = ComposableSingletonsCallPointerTopBarKt.settingsIcon)
        },
    )
}
