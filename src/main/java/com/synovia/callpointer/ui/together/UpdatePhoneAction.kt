/*
 * Forwards the phone string to the view model's updatePhone unchanged.
 */
package com.synovia.callpointer.ui.together

internal class UpdatePhoneAction(private val viewModel: TogetherViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.updatePhone(value)
}
