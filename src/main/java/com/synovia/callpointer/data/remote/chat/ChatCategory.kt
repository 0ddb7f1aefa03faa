package com.synovia.callpointer.data.remote.chat

/**
 * One consultation category as categories.php sends it: id is the value sent back on create,
 * defaultSubject fills the subject when the category is picked.
 */
data class ChatCategory(
    val id: String,
    val name: String,
    val description: String,
    val defaultSubject: String
) {
    fun title(): String = name

    fun label(): String = description
}
