/*
 * Retry callback that triggers the same view model refresh call again.
 */
package com.synovia.callpointer.ui.together

internal class RefreshRetryAction(private val viewModel: TogetherViewModel) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
