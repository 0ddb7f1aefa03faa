/*
 * Shared body for the POST chat calls; every field is optional and defaults to null.
 */
package com.synovia.callpointer.data.remote.chat

data class ChatWrite(
    val threadId: Long? = null,
    val message: String? = null,
    val clientMessageId: String? = null,
    val category: String? = null,
    val subject: String? = null,
    val throughId: Long? = null
)
