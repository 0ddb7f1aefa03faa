package com.synovia.callpointer.signal

/** The supported driver-app windows now on screen, as the accessibility service last saw them. */
class WindowCandidateRouter {
    @Volatile var visible: Set<CallWindowKey> = emptySet()
        private set

    fun update(windows: Set<CallWindowKey>) { visible = windows }

    fun clear() { visible = emptySet() }
}
