/*
 * Enumerates the two location actions: centring the map or refreshing the current position.
 */
package com.synovia.callpointer.ui.together

enum class LocationAction { CENTER_MAP, REFRESH_CURRENT }
