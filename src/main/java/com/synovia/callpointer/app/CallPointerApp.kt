package com.synovia.callpointer.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.domain.model.AuthUser
import com.synovia.callpointer.ui.auth.AuthScreen
import com.synovia.callpointer.ui.auth.AuthUiState
import com.synovia.callpointer.ui.auth.AuthViewModel
import com.synovia.callpointer.ui.auth.AuthViewModelFactory
import com.synovia.callpointer.signal.LedgerNavigation
import com.synovia.callpointer.signal.LogiReviewNavigation
import com.synovia.callpointer.ui.benefits.BenefitBannerHost
import com.synovia.callpointer.ui.benefits.BenefitBannerSession
import com.synovia.callpointer.ui.chat.ChatScreen
import com.synovia.callpointer.ui.chat.ChatViewModel
import com.synovia.callpointer.ui.chat.ChatViewModelFactory
import com.synovia.callpointer.ui.common.CallPointerTopBar
import com.synovia.callpointer.ui.home.HomeScreen
import com.synovia.callpointer.ui.ledger.fieldTrialControlsItem
import com.synovia.callpointer.ui.ledger.LedgerScreen
import com.synovia.callpointer.ui.ledger.LedgerViewModel
import com.synovia.callpointer.ui.ledger.LedgerViewModelFactory
import com.synovia.callpointer.ui.more.MoreScreen
import com.synovia.callpointer.ui.plaza.CompanyViewModel
import com.synovia.callpointer.ui.plaza.JournalNavigation
import com.synovia.callpointer.ui.plaza.PlazaScreen
import com.synovia.callpointer.ui.signal.SignalScreen
import com.synovia.callpointer.ui.theme.CallPointerTheme
import com.synovia.callpointer.ui.together.TogetherScreen

/** The app's root: the sign-in gate, then the shell with the top bar and the five tabs. */
@Composable
fun CallPointerApp() {
    CallPointerTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            val context = LocalContext.current
            val factory = remember { AuthViewModelFactory(context.applicationContext) }
            val authViewModel: AuthViewModel = viewModel(factory = factory)
            val state by authViewModel.uiState.collectAsStateWithLifecycle()
            when (val current = state) {
                AuthUiState.Checking -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                is AuthUiState.SignedOut -> AuthScreen(state = current, viewModel = authViewModel)
                is AuthUiState.SignedIn -> SignedInShell(user = current.user, onLogout = authViewModel::logout)
            }
        }
    }
}

@Composable
private fun SignedInShell(
    user: AuthUser,
    onLogout: () -> Unit,
) {
    var selectedTab by rememberSaveable { mutableStateOf(MainTab.HOME) }
    val chatOpenState = rememberSaveable { mutableStateOf(false) }
    var chatOpen by chatOpenState
    var settingsOpen by rememberSaveable { mutableStateOf(false) }
    val overlayOpen = chatOpen || settingsOpen
    val context = LocalContext.current
    val chat: ChatViewModel = viewModel(key = "chat_${user.id}", factory = ChatViewModelFactory(context))
    val chatState by chat.state.collectAsStateWithLifecycle()
    // The refresh loop lives with the signed-in shell; it restarts when chat opens or closes.
    LaunchedEffect(chat, chatOpen) { refreshChatLoop(chat, chatOpenState) }
    val ledgerViewModel: LedgerViewModel =
        viewModel(key = "ledger_${user.id}", factory = LedgerViewModelFactory(context, user.id))
    val banner: BenefitBannerSession = viewModel()
    // Hand-offs from other screens and the overlay: the ledger's journal share and a company review
    // open PLAZA (which consumes them), the overlay's ledger button opens LEDGER.
    val journalRequested by JournalNavigation.requested.collectAsState()
    val reviewCompany by LogiReviewNavigation.companyId.collectAsState()
    val ledgerRequest by LedgerNavigation.requested.collectAsState()
    var ledgerSeen by rememberSaveable { mutableLongStateOf(ledgerRequest) }
    LaunchedEffect(journalRequested, reviewCompany, ledgerRequest) {
        val target = when {
            ledgerRequest != ledgerSeen -> MainTab.LEDGER
            journalRequested || reviewCompany != null -> MainTab.PLAZA
            else -> return@LaunchedEffect
        }
        ledgerSeen = ledgerRequest
        chatOpen = false
        settingsOpen = false
        selectedTab = target
    }
    BackHandler(enabled = overlayOpen) {
        chatOpen = false
        settingsOpen = false
    }

    Scaffold(
        topBar = {
            CallPointerTopBar(
                title = when {
                    chatOpen -> "채팅상담"
                    settingsOpen -> "설정"
                    else -> selectedTab.title
                },
                showBack = overlayOpen,
                unreadCount = chatState.unread,
                onBack = {
                    chatOpen = false
                    settingsOpen = false
                },
                onChat = {
                    settingsOpen = false
                    chatOpen = true
                },
                onSettings = {
                    chatOpen = false
                    settingsOpen = true
                },
            )
        },
        bottomBar = {
            NavigationBar {
                MainTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = !overlayOpen && tab == selectedTab,
                        onClick = {
                            chatOpen = false
                            settingsOpen = false
                            selectedTab = tab
                        },
                        icon = { Icon(imageVector = tab.icon, contentDescription = null) },
                        label = { Text(tab.label) },
                    )
                }
            }
        },
    ) { padding ->
        val contentModifier = Modifier.padding(padding)
        when {
            chatOpen -> ChatScreen(vm = chat, modifier = contentModifier)
            settingsOpen -> MoreScreen(
                userId = user.id,
                ledgerViewModel = ledgerViewModel,
                onLogout = onLogout,
                onOpenBenefits = {
                    settingsOpen = false
                    selectedTab = MainTab.HOME
                    banner.manualRequested = true
                },
                modifier = contentModifier,
            )
            // Only the selected tab is composed.
            else -> TabContent(tab = selectedTab, userId = user.id, ledgerViewModel = ledgerViewModel, modifier = contentModifier)
        }
    }
    BenefitBannerHost(
        homeIdle = !overlayOpen && selectedTab == MainTab.HOME,
        dismissed = banner.dismissed,
        manualRequested = banner.manualRequested,
        onDismiss = {
            banner.dismissed = true
            banner.manualRequested = false
        },
        workBusy = { ledgerViewModel.saving.value },
    )
}

@Composable
private fun TabContent(
    tab: MainTab,
    userId: Long,
    ledgerViewModel: LedgerViewModel,
    modifier: Modifier,
) {
    when (tab) {
        MainTab.HOME -> HomeScreen(userId = userId, modifier = modifier)
        MainTab.TOGETHER -> TogetherScreen(userId = userId, modifier = modifier)
        MainTab.SIGNAL -> SignalScreen(userId = userId, modifier = modifier)
        MainTab.LEDGER -> LedgerScreen(viewModel = ledgerViewModel, modifier = modifier, trialControls = fieldTrialControlsItem)
        MainTab.PLAZA -> {
            val appContext = LocalContext.current.applicationContext
            val companyViewModel = viewModel(key = "company_$userId") {
                CompanyViewModel(RetrofitProvider.companyApi) { readStoredToken(appContext) }
            }
            PlazaScreen(modifier = modifier, companyViewModel = companyViewModel, userId = userId)
        }
    }
}
