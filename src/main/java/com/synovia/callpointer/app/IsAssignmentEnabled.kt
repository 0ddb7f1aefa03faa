package com.synovia.callpointer.app

import android.content.Context
import com.synovia.callpointer.signal.AssignmentCandidateRuntime

internal suspend fun isAssignmentEnabled(context: Context): Boolean {
    // Looks up the runtime on every call; nothing is cached here.
    return AssignmentCandidateRuntime.get(context).enabled()
}
