/*
 * Holds Compose-observable banner flags in a ViewModel, so they outlive recomposition and
 * configuration changes.
 */
package com.synovia.callpointer.ui.benefits

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class BenefitBannerSession : ViewModel() {
    var dismissed by mutableStateOf(false)
    var manualRequested by mutableStateOf(false)
}
