/*
 * Maps an app package name to its icon variant and wire value; any package without a matching
 * entry gives UNKNOWN.
 */
package com.synovia.callpointer.signal

enum class IconVariant(val wireValue: String, val packageName: String?) {
  ICON_A("A", "com.idriver"),
  ICON_B("B", "com.idriverB"),
  ICON_C("C", "com.idriverC"),
  UNKNOWN("UNKNOWN", null);

  companion object {
    fun fromPackage(packageName: String): IconVariant =
      entries.firstOrNull { it.packageName == packageName } ?: UNKNOWN
  }
}
