/*
 * Keeps ten composable lambdas that each show one fixed Korean Text and do nothing else. They are
 * created once, when the object is first used, so every caller reuses the same instances. Six take
 * a RowScope receiver, which suits Button-style content slots. Three take no receiver and suit
 * title or label slots. One takes a LazyItemScope receiver, so it can only be called inside a lazy
 * list item. No state is shared between them.
 */
@file:Suppress("FunctionName", "ObjectPropertyName")

package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAssignmentCandidateCards {
    internal val selectRecordButtonLabel: (@Composable RowScope.() -> Unit) = {
        Text(
                    "이 기록 선택",
                )
    }

    internal val closeButtonLabel: (@Composable RowScope.() -> Unit) = {
        Text(
                    "닫기",
                )
    }

    internal val excludeButtonLabel: (@Composable RowScope.() -> Unit) = {
        Text(
                    "제외",
                )
    }

    /**
     * This shows the same text as closeButtonLabel but is a separate lambda instance, so the two
     * never compare equal by reference.
     */
    internal val secondCloseButtonLabel: (@Composable RowScope.() -> Unit) = {
        Text(
                    "닫기",
                )
    }
    val backButtonLabel: (@Composable RowScope.() -> Unit) = {
        Text(
                            "돌아가기",
                        )
    }
    val linkSameTripButtonLabel: (@Composable RowScope.() -> Unit) =
        {
            Text(
                            "같은 운행으로 연결",
                        )
        }
    val reviewDetectedLabel: (@Composable () -> Unit) =
        {
            Text(
                            "감지한 내용 확인",
                        )
        }
    val sameTripQuestionTitle: (@Composable () -> Unit) =
        {
            Text(
                            "같은 운행이 맞나요?",
                        )
        }
    val checkSimilarRecordsLabel: (@Composable () -> Unit) =
        {
            Text(
                            "비슷한 기록 확인",
                        )
        }
    /**
     * This shows a notice that the record is not confirmed as the same trip, and tells the user to
     * close it and check the chosen candidate if it does not match.
     */
    val notSameTripNotice: (@Composable LazyItemScope.() -> Unit) =
        {
            Text(
                        text = "같은 운행으로 확정된 기록은 아닙니다. 해당하지 않으면 닫고 선택한 후보를 확인하세요.",
                    )
    }
}
