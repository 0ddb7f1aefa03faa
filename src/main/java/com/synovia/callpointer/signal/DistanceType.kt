package com.synovia.callpointer.signal

enum class DistanceType { UNKNOWN, PICKUP_DISTANCE }
