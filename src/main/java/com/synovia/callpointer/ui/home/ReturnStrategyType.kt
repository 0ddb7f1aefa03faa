/*
 * Lists the kinds a ReturnStrategy can carry. Only two kinds are defined.
 */
package com.synovia.callpointer.ui.home

enum class ReturnStrategyType {
    NOT_AVAILABLE,
    UNKNOWN
}
