package com.synovia.callpointer.domain.trip

enum class TripPlatform { LOGI, UNKNOWN }

enum class TripType { UNKNOWN }

enum class TripPayment { UNKNOWN }
