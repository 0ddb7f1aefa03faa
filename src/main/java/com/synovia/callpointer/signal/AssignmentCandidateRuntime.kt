package com.synovia.callpointer.signal

import android.content.Context
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.repository.AssignmentCandidateRepository
import com.synovia.callpointer.data.repository.RoomCandidateStorage
import com.synovia.callpointer.domain.ledger.AssignmentCandidate

/**
 * Assignment capture: per-owner master and per-app switches, and the Room-backed candidate
 * repository the ledger lists. The owner is the hash of the signed-in token, as the ledger uses it.
 */
class AssignmentCandidateRuntime private constructor(private val app: Context) {
    private val preferences = app.getSharedPreferences("assignment_candidate_runtime", Context.MODE_PRIVATE)
    private val tracker = AssignmentSessionTracker()
    @Volatile private var lastOwner: String? = null
    val repository = AssignmentCandidateRepository(
        RoomCandidateStorage(CallPointerDatabase.getInstance(app).assignmentCandidateDao()),
    ) { owner() }

    suspend fun owner(): String? = TokenStorage(app).peekToken()?.let(AssignmentCandidateParser::hash).also { lastOwner = it }

    suspend fun enabled(): Boolean = owner()?.let { preferences.getBoolean("enabled:$it", false) } ?: false

    suspend fun setEnabled(enabled: Boolean) {
        val owner = owner() ?: error("로그인 확인 필요")
        preferences.edit().putBoolean("enabled:$owner", enabled).commit()
    }

    /** Apps are selected until the owner excludes them. */
    suspend fun appEnabled(app: String): Boolean = owner()?.let { preferences.getBoolean("app:$it:$app", true) } ?: false

    suspend fun setAppEnabled(app: String, enabled: Boolean) {
        val owner = owner() ?: error("로그인 확인 필요")
        preferences.edit().putBoolean("app:$owner:$app", enabled).commit()
    }

    /** Writes every app's switch, then the master, for the owner the card loaded. */
    suspend fun applyWorkSettings(owner: String, enabled: Boolean, apps: Set<String>) {
        check(owner() == owner)
        val editor = preferences.edit()
        SupportedCallApp.entries.filter { it != SupportedCallApp.UNKNOWN }.forEach { editor.putBoolean("app:$owner:${it.name}", it.name in apps) }
        editor.putBoolean("enabled:$owner", enabled).commit()
    }

    /** Whether the app's screens may be marked on screen, by the last owner read. */
    fun displayAppAllowed(app: String): Boolean = lastOwner?.let { preferences.getBoolean("app:$it:$app", true) } ?: true

    /** Stores an assignment detail read from a supported app's window as a candidate of the owner. */
    suspend fun observe(snapshot: CallScreenSnapshot): AssignmentCandidate? {
        val appName = snapshot.sourceApp.name
        if (!enabled() || !appEnabled(appName)) return null
        val observation = AssignmentCandidateParser.parse(snapshot) ?: return null
        val owner = owner() ?: return null
        val slot = "${snapshot.packageName}:${snapshot.windowId}"
        val key = synchronized(tracker) { tracker.identity(slot, observation.sessionSignature, observation.orderRef) }
        return repository.observe(
            AssignmentCandidate(
                owner = owner,
                identityKey = key,
                identityStrength = if (observation.orderRef != null) "APK_ORDER_HASH" else "CONTINUOUS_DETAIL",
                sourceApp = observation.app,
                packageName = snapshot.packageName,
                variant = observation.variant,
                firstSeen = snapshot.timestamp,
                lastSeen = snapshot.timestamp,
                departure = observation.departure,
                destination = observation.destination,
                amount = observation.amount,
                unit = observation.unit,
                meaning = observation.meaning,
                payment = observation.payment,
                rule = observation.rule,
                rawDepartureObserved = observation.rawDeparturePresent,
                rawDestinationObserved = observation.rawDestinationPresent,
            ),
        )
    }

    companion object {
        @Volatile private var instance: AssignmentCandidateRuntime? = null

        fun get(context: Context): AssignmentCandidateRuntime = instance ?: synchronized(this) {
            instance ?: AssignmentCandidateRuntime(context.applicationContext).also { instance = it }
        }
    }
}
