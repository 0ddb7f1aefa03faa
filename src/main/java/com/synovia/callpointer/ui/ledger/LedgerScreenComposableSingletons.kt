/*
 * Holds fixed-text composable lambdas as top-level values, each rendering one Text with a literal
 * string, so screens can pass them straight into composable slots. The lambda types are matched to
 * the slots they fill: no receiver for plain slot parameters, RowScope for button content and
 * LazyItemScope for lazy-list items. Each value is built once when the file's properties
 * initialise, so every caller gets the same lambda instance.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val actualRunLabel: @Composable () -> Unit = {
    Text("\uc2e4\uc81c \uc6b4\ud589")
}

internal val sampleAiTestTitle: @Composable () -> Unit = {
    Text("\uc0d8\ud50c / AI \ud14c\uc2a4\ud2b8")
}

/**
 * The LazyItemScope receiver means this can only be invoked inside a lazy list item block.
 * bodySmall is read from MaterialTheme when it composes, so it follows the surrounding theme.
 */
internal val sampleNoticeText: @Composable LazyItemScope.() -> Unit = {
    Text(
        "\uae08\uc561\uc740 \uc0d8\ud50c\uc785\ub2c8\ub2e4. \uc218\uc815\uc740 \uba54\ubaa8\ub9ac\uc5d0\ub9cc \uc720\uc9c0\ub418\uba70 \uc571 \ud504\ub85c\uc138\uc2a4 \uc7ac\uc2dc\uc791 \uc2dc \ucd08\uae30 \uc0d8\ud50c\ub85c \ub3cc\uc544\uac11\ub2c8\ub2e4. \ubaa9\ud45c \uc124\uc815\ub9cc \uc800\uc7a5\ub429\ub2c8\ub2e4.",
        style = MaterialTheme.typography.bodySmall
    )
}

/**
 * Material3 buttons take content typed RowScope.() -> Unit, so this can be passed as a button's
 * content argument.
 */
internal val shareOutlinedButtonText: @Composable RowScope.() -> Unit = {
    Text("\uae30\uc0ac\uad11\uc7a5\uc5d0 \uc624\ub298 \uae30\ub85d \uacf5\uc720")
}

internal val dailyGoalDirectInputText: @Composable RowScope.() -> Unit = {
    Text("\uc77c \ubaa9\ud45c \uc9c1\uc811 \uc785\ub825")
}

internal val monthlyGoalDirectInputText: @Composable RowScope.() -> Unit = {
    Text("\uc6d4 \ubaa9\ud45c \uc9c1\uc811 \uc785\ub825")
}

internal val goalAmountLabel: @Composable () -> Unit = {
    Text("\ubaa9\ud45c \uae08\uc561 (\uc6d0)")
}

internal val goalAmountHint: @Composable () -> Unit = {
    Text("1\uc6d0 ~ 10\uc5b5\uc6d0 \u00b7 \uc22b\uc790\ub9cc \uc785\ub825")
}

internal val saveGoalText: @Composable RowScope.() -> Unit = {
    Text("\ubaa9\ud45c \uc800\uc7a5")
}

internal val cancelText: @Composable RowScope.() -> Unit = {
    Text("\ucde8\uc18c")
}

/**
 * titleLarge makes this heading stand out from the other item texts.
 */
internal val sampleDetailTitle: @Composable LazyItemScope.() -> Unit = {
    Text(
        "\uc0d8\ud50c \uc644\ub8cc\ucf5c \uc0c1\uc138",
        style = MaterialTheme.typography.titleLarge
    )
}

internal val totalSalesLabel: @Composable () -> Unit = {
    Text("\ucd1d\ub9e4\ucd9c (\uc6d0)")
}

internal val feeLabel: @Composable () -> Unit = {
    Text("\uc218\uc218\ub8cc (\uc6d0)")
}

internal val memoLabel: @Composable () -> Unit = {
    Text("\uba54\ubaa8")
}

internal val saveSampleText: @Composable RowScope.() -> Unit = {
    Text("\uc0d8\ud50c \uc800\uc7a5")
}

/**
 * No style is given, so Text falls back to LocalTextStyle.current from the enclosing composition.
 */
internal val memoryOnlyNotice: @Composable LazyItemScope.() -> Unit = {
    Text("\uba54\ubaa8\ub9ac \ub0b4 \uc0d8\ud50c\ub9cc \uc218\uc815\ud569\ub2c8\ub2e4. \uc2e4\uc81c \uc6b4\ud589 \uae30\ub85d\uc73c\ub85c \uc800\uc7a5\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.")
}
