/*
 * Holds fixed Compose lambdas as object properties, each emitting a single Text from a string
 * literal, so every caller gets the same lambda instance instead of a new one on each
 * recomposition. Those with a RowScope receiver match Material3 button content slots.
 * confirmDeleteText and keepServerNote take no receiver, so they match slots typed () -> Unit,
 * such as an AlertDialog title or text.
 */
package com.synovia.callpointer.ui.signal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambda instances used by [FieldCaptureLogs]: button labels
 * and the delete confirmation dialog texts.
 */
internal object FieldCaptureLogsComposableSingletons {
    val fieldLogsTitle: @Composable RowScope.() -> Unit = {
        Text("\uD604\uC7A5 \uC218\uC9D1 \uB85C\uADF8")
    }

    val deleteAllRunLogs: @Composable RowScope.() -> Unit = {
        Text("\uC804\uCCB4 \uC6B4\uD589 \uB2E8\uACC4 \uB85C\uADF8 \uC0AD\uC81C")
    }

    val deleteSessionLog: @Composable RowScope.() -> Unit = {
        Text("\uC774 \uC138\uC158 \uB85C\uADF8 \uC0AD\uC81C")
    }

    val deleteCallLinkLog: @Composable RowScope.() -> Unit = {
        Text("\uCF5C \uC5F0\uACB0 \uB85C\uADF8 \uC0AD\uC81C")
    }

    val deleteAllEventLog: @Composable RowScope.() -> Unit = {
        Text("\uC804\uCCB4 \uC5C5\uBB34 \uC774\uBCA4\uD2B8\u00B7\uC5F0\uACB0 \uB85C\uADF8 \uC0AD\uC81C")
    }

    /**
     * Unlike the button labels, this has no RowScope receiver, so it can be passed wherever a
     * plain composable slot is expected.
     */
    val confirmDeleteText: @Composable () -> Unit = {
        Text("\uC120\uD0DD\uD55C \uD604\uC7A5 \uB85C\uADF8\uB97C \uC0AD\uC81C\uD560\uAE4C\uC694?")
    }

    val keepServerNote: @Composable () -> Unit = {
        Text("\uC11C\uBC84 \uC6B4\uD589\u00B7\uAC00\uACC4\uBD80\u00B7\uC5C5\uCCB4 \uB9AC\uBDF0\uB294 \uC720\uC9C0\uB429\uB2C8\uB2E4.")
    }

    val deleteLog: @Composable RowScope.() -> Unit = {
        Text("\uB85C\uADF8 \uC0AD\uC81C")
    }

    val cancel: @Composable RowScope.() -> Unit = {
        Text("\uCDE8\uC18C")
    }
}
