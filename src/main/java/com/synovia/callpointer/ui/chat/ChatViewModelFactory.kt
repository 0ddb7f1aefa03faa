package com.synovia.callpointer.ui.chat

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synovia.callpointer.app.readStoredToken
import com.synovia.callpointer.core.network.RetrofitProvider

/** Builds the chat view model on the shared chat API with the stored session token. */
class ChatViewModelFactory(context: Context) : ViewModelProvider.Factory {
    private val appContext = context.applicationContext

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(ChatViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return ChatViewModel(RetrofitProvider.chatApi) { readStoredToken(appContext) } as T
    }
}
