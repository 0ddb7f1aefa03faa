package com.synovia.callpointer.signal

/** Why a passive lifecycle capture ended. */
enum class CaptureEnd { COMPLETED, CANCELLED, TIMEOUT, INTERRUPTED }
