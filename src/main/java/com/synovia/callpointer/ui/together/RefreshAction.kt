/*
 * Exposes the view model's refresh call as a no-argument function value.
 */
package com.synovia.callpointer.ui.together

internal class RefreshAction(private val viewModel: TogetherViewModel) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
