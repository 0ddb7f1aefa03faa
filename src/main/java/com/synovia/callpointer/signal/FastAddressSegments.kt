/*
 * Holds a segmentation result: the query on success, else a reason code.
 */
package com.synovia.callpointer.signal

data class FastAddressSegments(val point: RoutePointQuery? = null, val reason: String = "RULE_NO_ADDRESS_ANCHOR", val fragments: List<String> = emptyList(), val patterns: List<String> = emptyList())
