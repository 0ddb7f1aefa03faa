package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Every lambda here is a top-level val, so each is built once and callers always receive the same
 * instance, which lets Compose treat the content argument as unchanged across recompositions.
 */
internal val lambda936969434: @Composable LazyItemScope.() -> Unit = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }

private val lambdaNeg1079906255: @Composable () -> Unit = { Text("한 줄 의견 (선택)") }

internal val lambda1481070868: @Composable RowScope.() -> Unit = { Text("건너뛰기") }

private val lambdaNeg1200310570: @Composable RowScope.() -> Unit = { Text("저장") }

internal val lambda1562521632: @Composable () -> Unit = { Text("업체명 또는 대표번호 검색") }

internal val lambda1568859914: @Composable RowScope.() -> Unit = { Text("검색") }

private val lambdaNeg220000193: @Composable LazyItemScope.() -> Unit = { Text("검색 결과가 없습니다.") }

private val lambdaNeg900507573: @Composable RowScope.() -> Unit = { Text("업체 더 보기") }

internal val lambda999734973: @Composable RowScope.() -> Unit = { Text("새로고침") }

private val lambdaNeg2089174846: @Composable RowScope.() -> Unit = { Text("리뷰 더 보기") }

private val lambdaNeg1695994941: @Composable LazyItemScope.() -> Unit = {
    Column {
        Text("내가 완료한 운행", style = MaterialTheme.typography.titleMedium)
        Text(
            text = "실제 운행 기사만 리뷰를 작성할 수 있습니다. 나중에 작성해도 됩니다.",
        )
    }
}

private val lambdaNeg586684344: @Composable LazyItemScope.() -> Unit = { Text("리뷰를 작성할 수 있는 완료 운행이 없습니다.") }

internal val lambda483800641: @Composable RowScope.() -> Unit = { Text("이 운행 리뷰 작성") }

internal val lambda305963146: @Composable RowScope.() -> Unit = { Text("완료 운행 더 보기") }

private val lambdaNeg296339706: @Composable LazyItemScope.() -> Unit = { Text("내가 작성한 리뷰", style = MaterialTheme.typography.titleMedium) }

private val lambdaNeg2089587272: @Composable RowScope.() -> Unit = { Text("리뷰 수정") }

internal val lambda596307784: @Composable RowScope.() -> Unit = { Text("내 리뷰 더 보기") }

/**
 * These getters return the stored private instance rather than a new lambda, keeping the reference
 * identical on every read.
 */
internal val lambda_1079906255 get() = lambdaNeg1079906255

internal val lambda_1200310570 get() = lambdaNeg1200310570

internal val lambda_1695994941 get() = lambdaNeg1695994941

internal val lambda_2089174846 get() = lambdaNeg2089174846

internal val lambda_2089587272 get() = lambdaNeg2089587272

internal val lambda_220000193 get() = lambdaNeg220000193

internal val lambda_296339706 get() = lambdaNeg296339706

internal val lambda_586684344 get() = lambdaNeg586684344

internal val lambda_900507573 get() = lambdaNeg900507573
