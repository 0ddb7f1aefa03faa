/*
 * Remembers the last non-null screen for each package.
 */
package com.synovia.callpointer.signal

/** Tracks the last observed screen per package. */
class LogiPresentationTracker {
    private val screens = LinkedHashMap<String, String>()

    /**
     * Returns true only for a non-null screen that differs from the stored one. A null screen
     * forgets the package and returns false.
     */
    fun observe(pkg: String, screen: String?): Boolean {
        val changed = screens[pkg] != screen
        if (screen == null) screens.remove(pkg) else screens[pkg] = screen
        return screen != null && changed
    }

    fun leave() { screens.clear() }
    fun contains(pkg: String, screen: String) = screens[pkg] == screen
}
