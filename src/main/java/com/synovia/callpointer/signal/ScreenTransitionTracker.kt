/*
 * Remembers the last screen seen in each call window and reports when that screen changes. change
 * stores the new screen and returns the old and new pair only when they differ. A window seen for
 * the first time counts as an UNKNOWN screen. reconcile forgets windows that are no longer
 * visible. The companion turns a call candidate, or a callmaner root snapshot, into an
 * ObservedScreen (a kind plus a detail label), and returns null when nothing matches.
 */
package com.synovia.callpointer.signal

internal class ScreenTransitionTracker {
    private val previous = linkedMapOf<CallWindowKey, ObservedScreen>()

    fun reconcile(visible: Set<CallWindowKey>) {
        // Calling retainAll on the keys view removes the matching map entries too.
        previous.keys.retainAll(visible)
    }

    fun change(key: CallWindowKey, current: ObservedScreen): Pair<ObservedScreen, ObservedScreen>? {
        // Re-putting a known key keeps its first insertion slot in the linked map, so the eviction
        // below drops the window seen earliest, not the one changed least recently.
        val screenPrevious = previous.put(key, current) ?: ObservedScreen("UNKNOWN", null)
        // Keep at most eight tracked windows, dropping the oldest first.
        while (previous.size > 8) previous.remove(previous.keys.first())
        // Returns null when the screen is unchanged; a window's first sighting on LIST yields
        // (UNKNOWN, null) to the LIST screen.
        return (screenPrevious to current).takeIf { screenPrevious != current }
    }

    companion object {
        /**
         * Row sources map to LIST and pre-accept sources to PRE_ACCEPT; any other source gives
         * null.
         */
        fun candidate(c: CallCandidate): ObservedScreen? = when (c.sourceType) {
            CandidateSource.CLICKED_ROW, CandidateSource.LIST_ROW, CandidateSource.TMAP_LIST_ROW, CandidateSource.KAKAO_LIST_ROW ->
                ObservedScreen(
                    "LIST",
                    when {
                        // A known variant picks the label; an UNKNOWN variant falls through to the
                        // app name, such as "LOGI_LIST".
                        c.sourceApp == SupportedCallApp.LOGI && c.logiVariant != LogiVariant.UNKNOWN -> "LOGI_${c.logiVariant.name}_LIST"
                        c.sourceApp == SupportedCallApp.ICON && c.iconVariant != IconVariant.UNKNOWN -> "ICON_${c.iconVariant.wireValue}_LIST"
                        c.sourceApp == SupportedCallApp.CALLMANER && c.callmanerVariant != CallmanerVariant.UNKNOWN -> "${c.callmanerVariant.name}_LIST"
                        else -> "${c.sourceApp.name}_LIST"
                    },
                )

            CandidateSource.POPUP -> ObservedScreen(
                "PRE_ACCEPT",
                if (c.callmanerVariant != CallmanerVariant.UNKNOWN) "${c.callmanerVariant.name}_PRE_ACCEPT" else "CALLMANER_PRE_ACCEPT",
            )

            CandidateSource.ICON_DETAIL -> ObservedScreen(
                "PRE_ACCEPT",
                if (c.iconVariant != IconVariant.UNKNOWN) "ICON_${c.iconVariant.wireValue}_DETAIL" else "ICON_DETAIL",
            )

            CandidateSource.TMAP_PRE_ACCEPT -> ObservedScreen("PRE_ACCEPT", "TMAP_PRE_ACCEPT")
            CandidateSource.KAKAO_PRE_ACCEPT -> ObservedScreen("PRE_ACCEPT", "KAKAO_PRE_ACCEPT")
            CandidateSource.LOGI_ALLOCATION -> ObservedScreen("PRE_ACCEPT", "LOGI_ALLOCATION")
            else -> null
        }

        /**
         * Only the first node is checked: the package must give a known variant, and that node
         * must be a visible RecyclerView with the rvCallList id in the same package.
         */
        fun callmanerListRoot(tree: CallScreenSnapshot): ObservedScreen? {
            val variant = CallmanerVariant.fromPackage(tree.packageName)
            val root = tree.nodes.firstOrNull() ?: return null
            return if (
                variant != CallmanerVariant.UNKNOWN &&
                tree.kind == "ROOT_WINDOW" &&
                root.visible &&
                root.className == "androidx.recyclerview.widget.RecyclerView" &&
                root.viewId == "${tree.packageName}:id/rvCallList"
            ) ObservedScreen("LIST", "${variant.name}_LIST") else null
        }
    }
}
