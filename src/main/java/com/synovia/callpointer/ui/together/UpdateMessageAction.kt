/*
 * Forwards the message text to the view model's updateMessage unchanged.
 */
package com.synovia.callpointer.ui.together

internal class UpdateMessageAction(private val viewModel: TogetherViewModel) : (String) -> Unit {
    override fun invoke(message: String) = viewModel.updateMessage(message)
}
