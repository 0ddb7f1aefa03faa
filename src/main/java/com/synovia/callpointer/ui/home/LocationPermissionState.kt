package com.synovia.callpointer.ui.home

/**
 * Private to this file, so nothing else in the package can name it.
 */
private enum class LocationPermissionState { Granted, NotGranted, PermanentlyDenied }
