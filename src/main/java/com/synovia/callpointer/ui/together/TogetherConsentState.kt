/*
 * Consent status with three values: checking, required or granted.
 */
package com.synovia.callpointer.ui.together

enum class TogetherConsentState { CHECKING, REQUIRED, GRANTED }
