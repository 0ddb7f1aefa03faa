package com.synovia.callpointer.app

import androidx.compose.runtime.MutableState
import com.synovia.callpointer.ui.chat.ChatViewModel
import kotlinx.coroutines.delay

/** 채팅 화면이 열려 있으면 4초, 아니면 30초 간격으로 채팅을 새로고침한다. */
internal suspend fun refreshChatLoop(
    chat: ChatViewModel,
    chatOpen: MutableState<Boolean>,
) {
    chat.setScreenActive(chatOpen.value)
    try {
        chat.refresh(chatOpen.value)
        while (true) {
            // The interval is read once per pass, so opening chat speeds refresh only after the
            // current delay ends.
            delay(if (chatOpen.value) 4_000L else 30_000L)
            chat.refresh(chatOpen.value)
        }
    } finally {
        chat.setScreenActive(false)
    }
}
