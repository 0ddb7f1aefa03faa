/*
 * Passes an Int capacity value straight to the view model's updateCapacity.
 */
package com.synovia.callpointer.ui.together

internal class UpdateCapacityAction(
    private val viewModel: TogetherViewModel,
) : (Int) -> Unit {
    override fun invoke(capacity: Int) = viewModel.updateCapacity(capacity)
}
