/*
 * Models a manual sync run as four singleton states, which lets `when` be exhaustive.
 */
package com.synovia.callpointer.ui.more

sealed interface ManualSyncState {
    data object Idle : ManualSyncState
    data object Syncing : ManualSyncState
    data object Success : ManualSyncState
    data object Error : ManualSyncState
}
