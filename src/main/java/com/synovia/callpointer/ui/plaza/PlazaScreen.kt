package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.signal.LogiReviewNavigation

/** "기사광장으로" 버튼 문구입니다. */
val goToForumLabel: @Composable RowScope.() -> Unit = { Text("기사광장으로") }

/**
 * 소통게시판. 세 기능 사이를 전환하는 허브:
 *  - 평판보기   — 업체명/대표번호로 평판 검색 ([CompanyScreen])
 *  - 게시글작성 — 커뮤니티 피드 ([CommunityScreen])
 *  - 채팅방     — 입장한 방 리스트 ([ChatRoomsScreen])
 *
 * [LogiReviewNavigation.companyId] 에 업체 id 가 들어오면 평판보기로 전환되고,
 * 평판 화면에서 돌아올 때 `null`로 되돌린다.
 */
@Composable
fun PlazaScreen(
    modifier: Modifier = Modifier,
    companyViewModel: CompanyViewModel? = null,
    userId: Long = 0L,
) {
    var companyMode by remember { mutableStateOf(false) }
    val requestedCompany by LogiReviewNavigation.companyId.collectAsState()

    // 새 업체 요청이 생기면 내부 플래그를 세워 평판보기로 전환한다 (null 은 건너뜀).
    LaunchedEffect(requestedCompany) {
        requestedCompany?.let { id ->
            companyMode = true
            companyViewModel?.openId(id)
        }
    }

    if (companyMode) {
        if (companyViewModel != null) {
            CompanyScreen(
                companyViewModel,
                {
                    companyMode = false
                    // Clearing the id lets a later request for the same company change the key
                    // again and re-trigger the effect; left set, the flow would not re-emit and
                    // the screen would not reopen.
                    LogiReviewNavigation.companyId.value = null
                },
                modifier,
            )
        } else {
            // 평판 ViewModel 이 없으면 안내만 둔다.
            Column(
                modifier = modifier.padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                TextButton(
                    onClick = {
                        companyMode = false
                        LogiReviewNavigation.companyId.value = null
                    },
                    content = goToForumLabel,
                )
                Text("\uc5c5\uccb4\uba85 \ub610\ub294 \ub300\ud45c\ubc88\ud638 \uac80\uc0c9")
            }
        }
        // Return early so the community feed is never composed alongside the company screen.
        return
    }

    val communityViewModel = communityModel(userId)
    val roomsViewModel = communityModel(userId, "rooms")

    CommunityScreen(
        communityViewModel,
        modifier,
        { companyMode = true },
        {
            if (companyViewModel != null) {
                // 아직 검색한 적도, 선택된 업체도 없으면 처음 한 번 검색을 돌린다.
                LaunchedEffect(companyViewModel) {
                    // The state is read once at launch, not observed; the effect reruns only when
                    // the model instance changes.
                    val state = companyViewModel.state.value
                    // Skipping after a search or a selection keeps reopening the tab from
                    // discarding existing results.
                    if (!state.searched && state.company == null) {
                        companyViewModel.search()
                    }
                }
                CompanyScreen(companyViewModel, { companyMode = false })
            }
        },
        { ChatRoomsScreen(roomsViewModel) },
    )
}
