package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntryCallType
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.ManualField
import com.synovia.callpointer.domain.ledger.ManualSavePolicy

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Text helpers for labels, money and routes, plus the digits-only money input
// used by the ledger editors.

@Composable
private fun MoneyField(label:String,value:String,onValue:(String)->Unit,enabled:Boolean) {
    // Pasted "12,000원" reaches onValue as "12000", and ten digits stay within Long range.
    OutlinedTextField(
        value = value,
        // Keeps only digits and caps the amount at 10 characters.
        onValueChange = { onValue(it.filter(Char::isDigit).take(10)) },
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}

private fun LedgerSourceApp.label(): String = when (this) {
    LedgerSourceApp.LOGI -> "로지"
    LedgerSourceApp.CALLMANER -> "콜마너"
    LedgerSourceApp.ICON -> "아이콘"
    LedgerSourceApp.TMAP -> "티맵"
    LedgerSourceApp.KAKAO -> "카카오"
    LedgerSourceApp.OTHER -> "기타"
}

private fun LedgerEntryCallType.label(): String = when (this) {
    LedgerEntryCallType.DRIVER -> "대리"
    LedgerEntryCallType.DELIVERY -> "탁송"
    LedgerEntryCallType.UNKNOWN -> "미확인"
}

/**
 * Null means unknown rather than zero, so 0 still goes through money.
 */
private fun nullableMoney(value: Long?): String = value?.let { money(it) } ?: "미확인"

/**
 * Always shows Seoul time, whatever the device time zone.
 */
private fun clock(value:Long):String=SimpleDateFormat("HH:mm",Locale.KOREA).apply{timeZone=TimeZone.getTimeZone("Asia/Seoul")}.format(Date(value))
/**
 * One placeholder appears only when both ends are null or blank. Otherwise only a null end is
 * replaced, so a blank end prints empty.
 */
private fun route(departure:String?,destination:String?)=if(departure.isNullOrBlank() && destination.isNullOrBlank()) "경로 미입력" else "${departure ?: "출발지 미입력"} → ${destination ?: "도착지 미입력"}"

/**
 * Amount fields need an integral raw value for %,d. For example, 12000 prints "12,000원", or
 * "12,000P" for a T map or Kakao displayed amount.
 */
private fun manualValue(values:LedgerEditDraft, field:ManualField): String {
    val raw=ManualSavePolicy.value(values,field)?:return "미입력"
    return when (field) {
        // TIME uses the policy value only for its null check, then formats completedAt in Seoul
        // time down to the millisecond.
        ManualField.TIME -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("Asia/Seoul") }.format(Date(values.completedAt))
        ManualField.APP -> values.sourceApp.label()
        ManualField.TYPE -> values.callType.label()
        // The literal "UNKNOWN" variant is shown as 미확인.
        ManualField.VARIANT -> values.variant.takeIf { it != "UNKNOWN" } ?: "미확인"
        // T map and Kakao show the displayed amount in points.
        ManualField.DISPLAYED, ManualField.GROSS, ManualField.FEE, ManualField.NET -> "%,d%s".format(Locale.KOREA, raw, if (values.sourceApp in setOf(LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO) && field == ManualField.DISPLAYED) "P" else "원")
        else -> raw.toString()
    }
}
