/*
 * Holds one compile-time flag, set to false.
 */
package com.synovia.callpointer.ui.plaza

internal object CommunityFeatures {
    const val PRIVATE_SUPPORT_ENABLED = false
}
