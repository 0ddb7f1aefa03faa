/*
 * Kinds of payment for a call, including an UNKNOWN value.
 */
package com.synovia.callpointer.signal

enum class PaymentType { CASH, POSTPAID, CARD, UNKNOWN }
