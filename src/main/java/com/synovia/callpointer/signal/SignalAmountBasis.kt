package com.synovia.callpointer.signal

/** What a read amount means: the gross fare, or what is left after the app's fee. */
enum class SignalAmountBasis { UNKNOWN, GROSS, AFTER_FEE }
