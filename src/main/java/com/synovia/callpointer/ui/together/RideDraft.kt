/*
 * Holds the editable fields of a ride post. The defaults give an empty TAXTLE draft with no
 * capacity.
 */
package com.synovia.callpointer.ui.together

import com.synovia.callpointer.domain.model.RidePostType

data class RideDraft(
    val type: RidePostType = RidePostType.TAXTLE,
    val message: String = "",
    val phone: String = "",
    val capacity: Int? = null
)
