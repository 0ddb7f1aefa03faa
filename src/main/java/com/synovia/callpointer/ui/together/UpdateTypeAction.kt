/*
 * Forwards a RidePostType to the view model's updateType, not to toggleType as ToggleTypeAction
 * does.
 */
package com.synovia.callpointer.ui.together

import com.synovia.callpointer.domain.model.RidePostType

internal class UpdateTypeAction(private val viewModel: TogetherViewModel) : (RidePostType) -> Unit {
    override fun invoke(type: RidePostType) = viewModel.updateType(type)
}
