package com.synovia.callpointer.signal

enum class SignalLevel { GOOD, NORMAL, BAD, UNKNOWN }
