/*
 * Decides, while the hosting screen is resumed, whether to show a benefits dialog, and draws it.
 * BenefitBannerHost checks eligibility every 250 ms plus the time each pass takes. It combines the
 * caller's flags, keyboard state, process-wide call, overlay and live-test state, and system
 * audio, power, keyguard and window state into one flag. It hands that flag, with the dismissal
 * and the stored per-day hide marker, to BenefitBannerPolicy, whose answer sets showing.
 * BenefitBannerDialog holds no state and reports the user's choice through three callbacks, which
 * the host turns into closing, calling onDismiss and, for hide-today, saving today's date string.
 */
package com.synovia.callpointer.ui.benefits

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.PowerManager
import android.os.SystemClock
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.synovia.callpointer.livetest.LiveTestFence
import com.synovia.callpointer.livetest.LiveTestRuntime
import com.synovia.callpointer.signal.CallDiagnostics
import com.synovia.callpointer.signal.LogiLifecycleRuntime
import com.synovia.callpointer.signal.OverlayAttachment
import com.synovia.callpointer.signal.SignalAutomation
import kotlinx.coroutines.delay

@Composable
fun BenefitBannerHost(
    homeIdle: Boolean,
    dismissed: Boolean,
    manualRequested: Boolean = false,
    onDismiss: () -> Unit,
    workBusy: () -> Boolean,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Remembered so recompositions reuse one handle; "hidden_date" is the only key read or written
    // here.
    val prefs = remember { context.getSharedPreferences("benefit_banner", Context.MODE_PRIVATE) }
    // The polling loop runs inside a LaunchedEffect keyed only on lifecycle, so these wrappers let
    // it read the latest parameter values; plain captures would keep the values from its first
    // launch.
    val busy = rememberUpdatedState(workBusy)
    val idle = rememberUpdatedState(homeIdle)
    val closed = rememberUpdatedState(dismissed)
    val manual = rememberUpdatedState(manualRequested)
    // Bottom inset in pixels; any value above zero counts as the keyboard being shown.
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    val imeVisible = rememberUpdatedState(imeBottom > 0)
    // Only remembered, not saved, so a recreated composition starts with the banner hidden.
    var showing by remember { mutableStateOf(false) }

    // Re-evaluated every 250 ms while resumed; the banner is hidden again when leaving RESUMED.
    LaunchedEffect(lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Created inside the repeat block, so every return to RESUMED starts with a fresh
            // policy and none of the previous one's state.
            val policy = BenefitBannerPolicy()
            try {
                while (true) {
                    // Any exception from a system service or shared runtime object makes this pass
                    // ineligible instead of ending the loop. Once the dialog is showing, its own
                    // window holds focus, so the showing term keeps the activity's lost focus from
                    // counting against it.
                    val eligible = runCatching {
                        val owner = context.activity()
                        val engine = context.getSystemService(AudioManager::class.java)
                        val power = context.getSystemService(PowerManager::class.java)
                        val keys = context.getSystemService(KeyguardManager::class.java)
                        // The check below blocks only when the newest entry is 0 to 2000 ms old:
                        // 1500 ms blocks, while 2500 ms passes, and so does a timestamp 100 ms in
                        // the future.
                        val lastSample = CallDiagnostics.buffer.logs.value.firstOrNull()?.timestamp
                        idle.value &&
                            !imeVisible.value &&
                            !busy.value() &&
                            !LiveTestFence.blocked &&
                            LiveTestRuntime.engine?.active != true &&
                            CallDiagnostics.windowCandidates.visible.isEmpty() &&
                            !OverlayAttachment.attached &&
                            !OverlayAttachment.manualReview &&
                            SignalAutomation.get(context).controller.state.value.display == null &&
                            !LogiLifecycleRuntime.get(context).busyForLiveTest() &&
                            // no accessibility log entry within the last two seconds
                            (lastSample == null || System.currentTimeMillis() - lastSample !in 0..2_000) &&
                            engine != null &&
                            engine.mode == AudioManager.MODE_NORMAL &&
                            power != null &&
                            power.isInteractive &&
                            keys != null &&
                            !keys.isKeyguardLocked &&
                            owner != null &&
                            !owner.isInMultiWindowMode &&
                            (showing || owner.hasWindowFocus())
                    }.getOrDefault(false)
                    // While a manual request is active, the caller's dismissal is ignored and null
                    // replaces the stored marker, so neither can suppress a manual showing; the
                    // policy still decides.
                    showing = policy.ready(
                        SystemClock.elapsedRealtime(),
                        eligible,
                        dismissed = closed.value && !manual.value,
                        hiddenDate = if (manual.value) null else prefs.getString("hidden_date", null),
                        today = benefitKoreanDate(System.currentTimeMillis()),
                    )
                    // The loop ends only by cancellation; delay then throws and the finally block
                    // runs.
                    delay(250)
                }
            } finally {
                // Also runs when an exception escapes the loop, so the dialog never stays up on a
                // failed pass.
                showing = false
            }
        }
    }

    if (showing) {
        // The callbacks clear showing, but the next pass reassigns it from the policy, so a close
        // only lasts if onDismiss leads to dismissed becoming true or the hide marker is stored.
        BenefitBannerDialog(
            onClose = { showing = false; onDismiss() },
            onWebsite = {
                runCatching {
                    val target = Uri.parse("https://benefits-site.example/homepage/about/#benefits-banner")
                    // If no app can handle the view intent, the thrown exception is caught and the
                    // dialog stays open.
                    context.startActivity(Intent(Intent.ACTION_VIEW, target))
                }.onSuccess { showing = false; onDismiss() }
                    .onFailure {
                        // Only the toast is shown, so the user can still pick another option in
                        // the dialog.
                        Toast.makeText(context, "홈페이지를 열 수 없습니다. 브라우저를 확인해주세요.", Toast.LENGTH_SHORT).show()
                    }
            },
            onHideToday = {
                prefs.edit { putString("hidden_date", benefitKoreanDate(System.currentTimeMillis())) }
                showing = false
                onDismiss()
            },
        )
    }
}

/**
 * Activity is tested first because an Activity is itself a ContextWrapper; a context that unwraps
 * to no Activity yields null, which makes the banner ineligible.
 */
private fun Context.activity(): Activity? =
    when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.activity()
        else -> null
    }

/**
 * Holds no state: every user action goes back through the three callbacks.
 */
@Composable
fun BenefitBannerDialog(
    onClose: () -> Unit,
    onWebsite: () -> Unit,
    onHideToday: () -> Unit,
) {
    // Caps the dialog at 90% of the screen height; a 1000 dp tall screen gives a 900 dp cap.
    val height = LocalConfiguration.current.screenHeightDp.dp * 0.9f
    // Back press and outside taps go to onClose; turning off the platform width lets the Surface's
    // own width rules apply.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Width is 94% of the available space, capped at 560 dp: 400 dp gives 376 dp, while 800 dp
        // gives 560 dp.
        Surface(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth(0.94f)
                .heightIn(max = height),
            shape = RoundedCornerShape(20.dp),
            color = Color.White,
            contentColor = Color(0xFF15233B),
            shadowElevation = 4.dp,
        ) {
            Column(Modifier.padding(16.dp)) {
                Text("기사님 혜택 안내", style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(12.dp))
                // A weight with fill false lets this region shrink and scroll once the height cap
                // is reached, keeping the title and all three buttons on screen.
                Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                    // Height follows width / 0.8002853, so a 376 dp width gives about 470 dp;
                    // tapping the image does the same as the website button.
                    Image(
                        painterResource(BenefitBannerConfig.image),
                        contentDescription = "사고 지원과 재입사 복귀 혜택 · 홈페이지 보기",
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(0.8002853f)
                            .clickable(
                                onClickLabel = "홈페이지 보기",
                                onClick = onWebsite,
                            ),
                        contentScale = ContentScale.Fit,
                    )
                }
                Spacer(Modifier.height(12.dp))
                // Each button gets at least a 48 dp touch height.
                Button(onWebsite, Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                    Text("홈페이지 보기")
                }
                OutlinedButton(onHideToday, Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                    Text("오늘 안 보기")
                }
                TextButton(onClose, Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text("닫기") }
            }
        }
    }
}
