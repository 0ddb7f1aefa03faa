/*
 * No-argument callback that toggles participation through the view model.
 */
package com.synovia.callpointer.ui.together

internal class ToggleParticipationAction(
    private val viewModel: TogetherViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.toggleParticipation()
}
