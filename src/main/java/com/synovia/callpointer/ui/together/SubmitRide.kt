/*
 * Creates a ride from the draft through the view model's repository. On success it saves the
 * phone, resets the draft and refreshes. Any failure becomes the shown message.
 */
package com.synovia.callpointer.ui.together

import android.util.Log
import com.synovia.callpointer.ui.home.LocationPoint

internal suspend fun TogetherViewModel.submitRide(
    draft: RideDraft,
    currentLocation: LocationPoint?,
    onSuccess: () -> Unit
) {
    try {
        // The phone is normalized once, so the ride, the saved preference and the new draft all
        // get the same value; for example "010-1234-5678" becomes "01012345678".
        val normalizedPhone = normalizePhone(draft.phone)
        repository.create(
            type = draft.type,
            message = draft.message.trim(),
            phone = normalizedPhone,
            latitude = requireNotNull(currentLocation).latitude,
            longitude = currentLocation.longitude,
            capacity = requireNotNull(draft.capacity)
        )
        contactPreferences.savePhone(normalizedPhone)
        _draft.value = RideDraft(phone = normalizedPhone)
        _message.value = "게시글을 올렸습니다."
        Log.d("CallPointerRides", "ride create completed")
        refresh()
        onSuccess()
    } catch (error: Exception) {
        _message.value = error.message
    } finally {
        // This runs on both success and failure, including when requireNotNull throws for a null
        // location or capacity.
        _submitting.value = false
    }
}
