package com.synovia.callpointer.app

import android.content.Context
import com.synovia.callpointer.signal.AssignmentCandidateRuntime

internal suspend fun setAssignmentEnabled(
    context: Context,
    enabled: Boolean,
) {
    // Writes through the same runtime lookup isAssignmentEnabled reads from.
    AssignmentCandidateRuntime.get(context).setEnabled(enabled)
}
