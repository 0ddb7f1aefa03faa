package com.synovia.callpointer.ui.chat

import com.synovia.callpointer.data.remote.chat.ChatMessage

/** 기존 목록과 새 목록을 합쳐 id 중복을 없애고(먼저 온 것 유지) id 오름차순으로 정렬. */
fun mergeChatMessages(old: List<ChatMessage>, fresh: List<ChatMessage>): List<ChatMessage> =
    (old + fresh).distinctBy { it.id }.sortedBy { it.id }

/** "CLOSED" 가 아니고, 본문이 비어 있지 않고 2000자(코드 포인트) 이하이며, 처리 중이 아닐 때 전송 가능. */
fun chatCanSend(status: String?, message: String, busy: Boolean): Boolean =
    status != "CLOSED" &&
        message.isNotBlank() &&
        message.codePointCount(0, message.length) <= 2000 &&
        !busy
