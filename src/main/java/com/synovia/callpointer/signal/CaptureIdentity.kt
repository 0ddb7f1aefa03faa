/*
 * Order details identifying a capture; order ID and amount may be null.
 */
package com.synovia.callpointer.signal

data class CaptureIdentity(
    val orderId: String?,
    val departure: String,
    val destination: String,
    val amount: Long?,
    val company: String,
)
