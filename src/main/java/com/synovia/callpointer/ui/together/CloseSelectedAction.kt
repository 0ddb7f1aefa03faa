/*
 * Wraps the view model's closeSelected call as a plain no-argument callback.
 */
package com.synovia.callpointer.ui.together

internal class CloseSelectedAction(private val viewModel: TogetherViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeSelected()
}
