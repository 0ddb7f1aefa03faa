/*
 * A no-argument function object that calls MoreViewModel.syncPlaces each time it is invoked.
 */
package com.synovia.callpointer.ui.more

internal class SyncPlaces(
    private val viewModel: MoreViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.syncPlaces()
    }
}
