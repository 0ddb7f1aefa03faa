/*
 * Adapts a NearbyUser argument into a call to the view model's selectNearbyUser, passing the user
 * unchanged.
 */
package com.synovia.callpointer.ui.together

internal class SelectNearbyUserAction(
    private val viewModel: TogetherViewModel,
) : (com.synovia.callpointer.domain.model.NearbyUser) -> Unit {
    override fun invoke(user: com.synovia.callpointer.domain.model.NearbyUser) = viewModel.selectNearbyUser(user)
}
