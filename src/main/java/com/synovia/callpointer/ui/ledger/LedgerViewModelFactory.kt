package com.synovia.callpointer.ui.ledger

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synovia.callpointer.app.isAssignmentEnabled
import com.synovia.callpointer.app.setAssignmentEnabled
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.core.preferences.LedgerPreferences
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.repository.AssignmentCandidateRepository
import com.synovia.callpointer.data.repository.LedgerFeedbackRepositoryImpl
import com.synovia.callpointer.data.repository.LedgerRepositoryImpl
import com.synovia.callpointer.data.repository.RoomCandidateStorage
import com.synovia.callpointer.signal.AssignmentCandidateParser

/**
 * Builds the LEDGER tab's view model for one signed-in user; settings shares the same instance.
 * Candidates are stored per owner, the hash of the stored token.
 */
class LedgerViewModelFactory(
    context: Context,
    private val userId: Long
) : ViewModelProvider.Factory {
    private val appContext = context.applicationContext

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LedgerViewModel::class.java)) {
            val tokens = TokenStorage(appContext)
            return LedgerViewModel(
                preferences = LedgerPreferences(appContext, userId),
                feedbackRepository = LedgerFeedbackRepositoryImpl(RetrofitProvider.ledgerFeedbackApi, tokens),
                ledgerRepository = LedgerRepositoryImpl(RetrofitProvider.ledgerApi, tokens),
                candidateRepository = AssignmentCandidateRepository(
                    RoomCandidateStorage(CallPointerDatabase.getInstance(appContext).assignmentCandidateDao())
                ) { tokens.peekToken()?.let(AssignmentCandidateParser::hash) },
                captureEnabled = { isAssignmentEnabled(appContext) },
                setCaptureEnabled = { setAssignmentEnabled(appContext, it) }
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
