package com.synovia.callpointer.ui.benefits

import com.synovia.callpointer.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object BenefitBannerConfig {
    /** The banner picture (a plain placeholder). */
    val image: Int = R.drawable.benefit_banner
}

/** The calendar date in Korea, as yyyy-MM-dd; "hide today" stores it and compares for equality. */
fun benefitKoreanDate(epochMillis: Long): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).apply { timeZone = TimeZone.getTimeZone("Asia/Seoul") }.format(Date(epochMillis))
