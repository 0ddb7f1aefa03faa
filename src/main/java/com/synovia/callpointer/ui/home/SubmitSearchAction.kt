/*
 * A no-argument action that, when invoked, passes the focus manager, view model and query state it
 * holds to submitSearch.
 */
package com.synovia.callpointer.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class SubmitSearchAction(
    private val focusManager: FocusManager,
    private val viewModel: HomeViewModel,
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        submitSearch(focusManager, viewModel, query)
    }
}
