package com.synovia.callpointer.ui.home

/**
 * The location permission as HomeScreen last saw it.
 */
internal enum class LocationPermissionState { Granted, NotGranted, PermanentlyDenied }
