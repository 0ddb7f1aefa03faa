/*
 * Supplies the pieces of a dialog as fixed Compose lambdas stored once in an object, so repeated
 * recompositions reuse the same instances. The lambdas without a receiver fit plain slots such as
 * a dialog title or text, and the two RowScope ones fit button content. Only the body lambda has
 * layout logic: it wraps a single long Text in a Column that is capped in height and scrolls.
 */
package com.synovia.callpointer.ui.signal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambda instances used by [FieldTestConsentUi]'s consent
 * dialog: title, buttons and the scrollable consent body.
 */
internal object FieldTestConsentUiComposableSingletons {
    val fieldTestTitle: @Composable () -> Unit = {
        Text("\uD604\uC7A5 \uB370\uC774\uD130 \uD14C\uC2A4\uD2B8 \uCC38\uC5EC")
    }

    /**
     * It has the same RowScope content shape as agreeAndJoin, so both can sit in a dialog's button
     * slots.
     */
    val cancelButton: @Composable RowScope.() -> Unit = {
        Text("\uCDE8\uC18C")
    }

    val agreeAndJoin: @Composable RowScope.() -> Unit = {
        Text("\uB3D9\uC758\uD558\uACE0 \uCC38\uC5EC")
    }

    /**
     * heightIn comes before verticalScroll so that the 400dp cap limits the visible viewport,
     * while the Text inside is measured at full height and scrolled; swapping them would cap the
     * content itself instead. Shorter content keeps its own height, since only a maximum is set.
     * The scroll state is remembered where this lambda is composed, so the scroll position resets
     * if the body leaves composition.
     */
    val fieldTestConsentBody: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .heightIn(max = 400.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // A single Text is built from four literals joined by "\n\n", which leaves a blank
            // line between paragraphs; adding a paragraph means appending another piece with the
            // same separator.
            Text(
                "V3 \uB3D9\uC758 \uC774\uD6C4 \uC9C0\uC6D0\uC571 \uBC84\uD2BC\uC758 \uC758\uBBF8 \uB610\uB294 \uBBF8\uD655\uC778 \uB3D9\uC791, \uBB38\uC790 \uC5C6\uB294 \uBC84\uD2BC ID hash, \uCC3D\uBCC4 \uD654\uBA74 \uBCC0\uD654, \uD310\uC815\u00B7Overlay \uC694\uCCAD/\uD45C\uC2DC/\uCC28\uB2E8 \uC0AC\uC720, \uC644\uB8CC \uC2DC\uB3C4\u00B7\uC6B4\uD589 \uC800\uC7A5\u00B7\uAC00\uACC4\uBD80 \uC870\uD68C \uACB0\uACFC\uB97C \uCD94\uAC00\uB85C \uC804\uC1A1\uD569\uB2C8\uB2E4. \uBC84\uD2BC \uAE00\uC790\u00B7\uD654\uBA74 \uC6D0\uBB38\uC740 \uC800\uC7A5\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4. \uC774 \uCD94\uC801 \uC790\uB8CC\uB294 \uB85C\uCEEC \uBC0F \uC11C\uBC84\uC5D0\uC11C \uCD5C\uB300 30\uC77C \uBCF4\uC874\uD558\uBA70 \uBC18\uBCF5 \uD654\uBA74 \uAD00\uCE21\uC740 7\uC77C \uBCF4\uC874\uD569\uB2C8\uB2E4.\n\n" +
                    "\uB3D9\uC758 \uC774\uD6C4 \uAD00\uCE21\uD55C Parser \uC131\uACF5\u00B7\uC2E4\uD328 \uC6D0\uC778, \uBB38\uC790 \uB0B4\uC6A9 \uC5C6\uB294 \uD654\uBA74 \uAD6C\uC870 hash, \uC9C0\uC6D0\uC571\u00B7\uADDC\uCE59 \uBC84\uC804, \uB2E8\uACC4 \uC2DC\uAC01, \uCC98\uB9AC\uC2DC\uAC04\u00B7\uC811\uADFC\uC131\u00B7Overlay\u00B7\uC5C5\uB85C\uB4DC/\uD050 \uAC74\uAC15\uC0C1\uD0DC, 3km \uC2E4\uD328 \uC6D0\uC778, \uD655\uC778\uB41C \uC2DC\uAD70\uAD6C \uCF54\uB4DC\uC640 \uC6B4\uD589 \uACB0\uACFC \uC5F0\uACB0, \uAD6C\uC870\uD654 \uCF5C\uC815\uBCF4, Signal \uACB0\uACFC, \uD654\uBA74\uC804\uD658, lifecycle\u00B7\uC6B4\uD589/\uC815\uC0B0 \uC0C1\uD0DC\uC640 \uAE30\uAE30\u00B7\uAD8C\uD55C \uC0C1\uD0DC\uB97C \uD488\uC9C8 \uAC1C\uC120 \uBAA9\uC801\uC73C\uB85C \uC11C\uBC84\uC5D0 \uC804\uC1A1\uD569\uB2C8\uB2E4.\n\n" +
                    "\uACE0\uAC1D\u00B7\uB2F4\uB2F9\uC790 \uC804\uD654\uBC88\uD638, \uC815\uBC00\uC8FC\uC18C, \uBA54\uBAA8, \uACC4\uC88C, \uD654\uBA74 \uCEA1\uCC98, raw tree/rawText\uC640 \uC778\uC99D token\uC740 \uC9C4\uB2E8 \uB370\uC774\uD130\uB85C \uC804\uC1A1\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4.\n\n" +
                    "OFF \uC989\uC2DC \uC2E0\uADDC \uB370\uC774\uD130 \uC804\uC1A1\uC744 \uC911\uB2E8\uD558\uACE0 \uCC38\uC5EC \uD574\uC81C \uC0C1\uD0DC\uB9CC \uC54C\uB9BD\uB2C8\uB2E4. \uC11C\uBC84 \uBCF4\uC874\uC740 \uD14C\uC2A4\uD2B8 \uCD08\uAE30\uAC12 90\uC77C, \uC11C\uBE44\uC2A4 \uAC74\uAC15\uC0C1\uD0DC\uB294 \uCD5C\uC2E0\uAC12\uB9CC \uCD5C\uB300 7\uC77C \uBCF4\uC874\uD569\uB2C8\uB2E4. \uC774\uC804 \uCC38\uC5EC\uC790\uB3C4 \uC774 \uD655\uB300 \uBC94\uC704\uC5D0 \uB2E4\uC2DC \uB3D9\uC758\uD574\uC57C \uD569\uB2C8\uB2E4.",
            )
        }
    }
}
