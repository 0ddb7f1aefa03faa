/*
 * This click handler forwards straight to the model's moreComments call.
 */
package com.synovia.callpointer.ui.plaza

internal class MoreCommentsAction(private val model: CommunityViewModel) : () -> Unit {
    override fun invoke() = model.moreComments()
}
