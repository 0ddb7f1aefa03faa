/*
 * This click handler passes the model and the restore-position flag to returnToFeed.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.runtime.MutableState

internal class ReturnToFeedAction(private val model: CommunityViewModel, private val restorePosition: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = returnToFeed(model, restorePosition)
}
