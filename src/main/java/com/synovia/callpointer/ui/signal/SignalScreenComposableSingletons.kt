/*
 * Gathers fixed Compose lambdas as object properties so callers reuse one instance per slot across
 * recompositions. RowScope lambdas fit button content, while LazyItemScope ones fit item content
 * in a lazy list; three of those simply host another composable with no arguments.
 * toggleRunWindowPreview is the only one holding state, switching between a button alone and the
 * button plus a sample overlay.
 */
package com.synovia.callpointer.ui.signal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.synovia.callpointer.domain.trip.CompanyReviewState
import com.synovia.callpointer.ui.ledger.LiveTestPanel
import com.synovia.callpointer.ui.trip.AssignedOverlayShell

/**
 * Shared composable lambda instances used by [SignalScreen]: button labels,
 * list items and the run window preview toggle.
 */
internal object SignalScreenComposableSingletons {
    val openAccessibilitySettings: @Composable RowScope.() -> Unit = {
        Text("\uC811\uADFC\uC131 \uC124\uC815 \uC5F4\uAE30")
    }

    val openOverlaySettings: @Composable RowScope.() -> Unit = {
        Text("\uC624\uBC84\uB808\uC774 \uAD8C\uD55C \uC5F4\uAE30")
    }

    val showThisCallOverlay: @Composable RowScope.() -> Unit = {
        Text("\uC774 \uCF5C \uC624\uBC84\uB808\uC774 \uD45C\uC2DC")
    }

    val liveTestPanelItem: @Composable LazyItemScope.() -> Unit = {
        LiveTestPanel()
    }

    val fieldTestConsentItem: @Composable LazyItemScope.() -> Unit = {
        FieldTestConsentUi()
    }

    val fieldCaptureLogsItem: @Composable LazyItemScope.() -> Unit = {
        FieldCaptureLogs()
    }

    /**
     * The flag starts false and each click flips it. Because it uses remember rather than
     * rememberSaveable, it returns to false whenever this item leaves composition, such as when it
     * is scrolled away in a lazy list or the configuration changes.
     */
    val toggleRunWindowPreview: @Composable LazyItemScope.() -> Unit = {
        var state by remember { mutableStateOf(false) }
        TextButton(onClick = { state = !state }) {
            // The label picks one of two literals from the flag, so it always shows whether the
            // preview below is open.
            Text(if (state) "\uC6B4\uD589\uB3C4\uC6B0\uBBF8 \uC608\uC2DC \uC811\uAE30" else "\uC6B4\uD589\uB3C4\uC6B0\uBBF8 \uC608\uC2DC \uBCF4\uAE30")
        }
        if (state) {
            // This is shown only while the flag is true. The shell below receives only literal
            // arguments and an empty lambda, so the same inputs are passed on every composition.
            Text("\uD654\uBA74 \uAD6C\uC131 \uC608\uC2DC\uC785\uB2C8\uB2E4. \uC2E4\uC81C \uBC30\uC815\u00B7\uC644\uB8CC\u00B7\uC800\uC7A5\uC740 \uC2E4\uD589\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4.")
            // Preview only: no run data and a no-op callback.
            AssignedOverlayShell(
                null,
                CompanyReviewState.NotLoaded,
                null,
                null,
                null,
                true,
                {},
            )
        }
    }

    val clearLog: @Composable RowScope.() -> Unit = {
        Text("\uB85C\uADF8 \uC9C0\uC6B0\uAE30")
    }

    val snapshotRefresh: @Composable RowScope.() -> Unit = {
        Text("Snapshot \uC0C8\uB85C\uACE0\uCE68")
    }

    val showThisLogOverlay: @Composable RowScope.() -> Unit = {
        Text("\uC774 \uB85C\uADF8 \uC624\uBC84\uB808\uC774 \uD45C\uC2DC")
    }

    val closeSelection: @Composable RowScope.() -> Unit = {
        Text("\uC120\uD0DD \uB2EB\uAE30")
    }

    val noEventsYet: @Composable LazyItemScope.() -> Unit = {
        Text("\uC544\uC9C1 \uC218\uC9D1\uB41C \uC774\uBCA4\uD2B8\uAC00 \uC5C6\uC2B5\uB2C8\uB2E4. \uC218\uC9D1\uC744 \uCF1C\uACE0 \uC9C0\uC6D0 \uC571 \uCF5C \uD654\uBA74\uC744 \uC5F4\uC5B4\uC8FC\uC138\uC694.")
    }

    val viewAsOverlay: @Composable RowScope.() -> Unit = {
        Text("\uC624\uBC84\uB808\uC774\uB85C \uBCF4\uAE30")
    }
}
