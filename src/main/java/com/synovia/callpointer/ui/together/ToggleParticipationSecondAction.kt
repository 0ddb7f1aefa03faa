/*
 * A second callback with the same behavior, also calling the view model's toggleParticipation.
 */
package com.synovia.callpointer.ui.together

internal class ToggleParticipationSecondAction(private val viewModel: TogetherViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleParticipation()
}
