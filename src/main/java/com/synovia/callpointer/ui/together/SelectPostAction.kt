/*
 * Function object that forwards a given RidePost unchanged to the view model's selectPost.
 */
package com.synovia.callpointer.ui.together

internal class SelectPostAction(
    private val viewModel: TogetherViewModel,
) : (com.synovia.callpointer.domain.model.RidePost) -> Unit {
    override fun invoke(post: com.synovia.callpointer.domain.model.RidePost) = viewModel.selectPost(post)
}
