package com.synovia.callpointer.db

import android.app.Application
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.core.contact.ContactPreferences
import com.synovia.callpointer.core.contact.TogetherConsentPreferences
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.more.ManualSyncState
import com.synovia.callpointer.ui.more.MoreViewModel
import com.synovia.callpointer.ui.more.MoreViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoreSettingsTest {
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test fun syncRadiusPhoneAndConsent() {
        val backend = TestBackend.stub
        val app = ApplicationProvider.getApplicationContext<Application>()
        val userId = System.nanoTime() % 1_000_000 + 1
        runBlocking { TogetherConsentPreferences(app, userId).setGranted(true) }
        val vm = ViewModelProvider(ViewModelStore(), MoreViewModelFactory(app, userId))[MoreViewModel::class.java]
        until { vm.uiState.value.togetherConsentGranted }

        vm.syncPlaces()
        until { vm.uiState.value.syncState == ManualSyncState.Success }
        val active = backend.places.places.count { it.get("isActive")?.asBoolean == true }
        until { vm.uiState.value.activePlaceCount == active }
        assertNotNull(vm.uiState.value.lastSyncAtMillis)

        vm.setPreviewRadius(3000)
        until { vm.uiState.value.defaultDestinationRadiusMeters == 3000 }

        vm.saveContactPhone("010-1234-5678")
        until { vm.uiState.value.contactPhone == "010-****-5678" }
        assertEquals("01012345678", runBlocking { ContactPreferences(app, userId).readPhone() })
        vm.consumeMessage()
        vm.saveContactPhone("12-34")
        until { vm.message.value == "연락번호를 확인해주세요." }
        assertEquals("01012345678", runBlocking { ContactPreferences(app, userId).readPhone() })
        assertEquals("010-****-5678", vm.uiState.value.contactPhone)

        vm.resetTogetherConsent()
        until { !vm.uiState.value.togetherConsentGranted }
        assertFalse(runBlocking { TogetherConsentPreferences(app, userId).isGranted() })
    }
}
