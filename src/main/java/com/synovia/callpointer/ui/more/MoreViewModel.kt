/*
 * Backs a settings screen with two flows: a UI state and a single pending user message that the
 * screen clears through consumeMessage. In init, a combined stream of place count, last sync time
 * and preview radius keeps three state fields current, and contact phone and consent are loaded
 * once. Each action writes to preferences or the sync repository on viewModelScope, then patches
 * the state with copy so other fields are kept. Top-level helpers normalize, validate and mask
 * phone numbers and format the sync time.
 */
package com.synovia.callpointer.ui.more

import android.text.format.DateUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synovia.callpointer.core.contact.ContactPreferences
import com.synovia.callpointer.core.contact.TogetherConsentPreferences
import com.synovia.callpointer.core.preferences.AppPreferences
import com.synovia.callpointer.domain.repository.PlacesSyncRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

class MoreViewModel(
    private val contactPreferences: ContactPreferences,
    private val consentPreferences: TogetherConsentPreferences,
    private val appPreferences: AppPreferences,
    private val placesSyncRepository: PlacesSyncRepository,
    observePlaceCount: Flow<Int>,
) : ViewModel() {
    private val _uiState = MutableStateFlow(MoreUiState())
    val uiState: StateFlow<MoreUiState> = _uiState.asStateFlow()

    /**
     * Holds at most one message, so a newer one overwrites an unread one until consumeMessage sets
     * it back to null.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        viewModelScope.launch {
            // combine emits only after all three flows have emitted once, so until then those
            // fields keep their MoreUiState defaults.
            combine(
                observePlaceCount,
                appPreferences.lastPlacesSyncAtMillis,
                appPreferences.destinationPreviewRadiusMeters,
            ) { placeCount, lastSyncAtMillis, previewRadiusMeters ->
                Triple(placeCount, lastSyncAtMillis, previewRadiusMeters)
            }.collect { (placeCount, lastSyncAtMillis, previewRadiusMeters) ->
                _uiState.value = _uiState.value.copy(
                    activePlaceCount = placeCount,
                    lastSyncAtMillis = lastSyncAtMillis,
                    defaultDestinationRadiusMeters = previewRadiusMeters,
                )
            }
        }
        // Phone and consent are read once rather than observed, so changes made elsewhere appear
        // only after refreshUserSettings is called again.
        refreshUserSettings()
    }

    fun refreshUserSettings() {
        viewModelScope.launch {
            val phone = contactPreferences.readPhone().maskContactPhone()
            val granted = consentPreferences.isGranted()
            _uiState.value = _uiState.value.copy(contactPhone = phone, togetherConsentGranted = granted)
        }
    }

    fun saveContactPhone(rawPhone: String) {
        val normalizedPhone = rawPhone.normalizeContactPhone()
        // Validation runs on the normalized text, e.g. "010-1234-5678" becomes "01012345678",
        // which is 0 followed by 10 digits and passes.
        if (!normalizedPhone.isValidContactPhone()) {
            _message.value = "연락번호를 확인해주세요."
            return
        }
        viewModelScope.launch {
            contactPreferences.savePhone(normalizedPhone)
            // State keeps only the masked form, e.g. "010-****-5678", never the raw number.
            _uiState.value = _uiState.value.copy(contactPhone = normalizedPhone.maskContactPhone())
            _message.value = "연락번호를 저장했습니다."
        }
    }

    fun resetTogetherConsent() {
        viewModelScope.launch {
            consentPreferences.setGranted(false)
            _uiState.value = _uiState.value.copy(togetherConsentGranted = false)
            _message.value = "위치 공유 동의를 초기화했습니다."
        }
    }

    fun setPreviewRadius(radiusMeters: Int) {
        viewModelScope.launch {
            appPreferences.setDestinationPreviewRadiusMeters(radiusMeters)
            _message.value = "도착지 미리보기 범위를 변경했습니다."
        }
    }

    fun syncPlaces() {
        // Syncing is set synchronously before launch, so a second call arriving before the first
        // finishes returns here instead of starting a parallel sync.
        if (_uiState.value.syncState == ManualSyncState.Syncing) {
            return
        }
        _uiState.value = _uiState.value.copy(syncState = ManualSyncState.Syncing)
        viewModelScope.launch {
            try {
                placesSyncRepository.syncAllActivePlaces()
                _uiState.value = _uiState.value.copy(syncState = ManualSyncState.Success)
                _message.value = "장소 데이터가 최신 상태입니다."
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                _uiState.value = _uiState.value.copy(syncState = ManualSyncState.Error)
                _message.value = "동기화에 실패했습니다. 기존 장소 데이터는 유지됩니다."
            }
        }
    }

    fun consumeMessage() {
        _message.value = null
    }
}

/**
 * A '+' is kept wherever it appears, and the result is cut to 20 characters.
 */
fun String.normalizeContactPhone(): String =
    filter { it.isDigit() || it == '+' }.take(20)

/**
 * Accepts a +82 or 0 prefix followed by 8 to 11 digits and nothing else.
 */
fun String.isValidContactPhone(): Boolean =
    Regex("""^(?:\+82|0)[0-9]{8,11}$""").matches(this)

/**
 * Masking uses digits only, so "+821012345678" gives digits "821012345678" and shows
 * "821-****-5678".
 */
fun String.maskContactPhone(): String {
    if (isBlank()) return "등록되지 않음"
    val digits = filter { it.isDigit() }
    if (digits.length < 7) return "등록됨"
    return "${digits.take(3)}-****-${digits.takeLast(4)}"
}

fun formatLastSyncAt(timestampMillis: Long?, nowMillis: Long = System.currentTimeMillis()): String {
    if (timestampMillis == null) return "동기화 기록 없음"
    // Timestamps in the future fall through to the formatted date
    if (nowMillis >= timestampMillis && nowMillis - timestampMillis < DateUtils.MINUTE_IN_MILLIS) return "방금 전"
    // SimpleDateFormat formats in the device's default time zone, with Locale.KOREA applied to the
    // pattern.
    return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).format(Date(timestampMillis))
}
