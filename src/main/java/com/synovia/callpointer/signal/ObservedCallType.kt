/*
 * Sorts an observed call into one of three kinds, each with a display label.
 */
package com.synovia.callpointer.signal

enum class ObservedCallType(val label: String) {
    DRIVER("대리"),
    DELIVERY("탁송"),
    UNKNOWN("미확인"),
}
