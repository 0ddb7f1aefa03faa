/*
 * Takes a RidePostType and forwards it unchanged to the view model's toggleType method.
 */
package com.synovia.callpointer.ui.together

import com.synovia.callpointer.domain.model.RidePostType

internal class ToggleTypeAction(
    private val viewModel: TogetherViewModel,
) : (RidePostType) -> Unit {
    override fun invoke(type: RidePostType) = viewModel.toggleType(type)
}
