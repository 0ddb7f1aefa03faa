/*
 * Describes one parsed call offer with route, fare, distance and parse metadata, and turns its
 * fare into a display label. The label reads priceWon, displayedUnit and amountBasis, and the
 * top-level overload exposes the same label to Java callers under its own name.
 */
package com.synovia.callpointer.signal

import java.util.Locale

/**
 * interactionAt defaults to the same instance's detectedAt unless a value is passed.
 */
data class CallCandidate(
    val sourceApp: SupportedCallApp,
    val departure: String,
    val destination: String,
    val priceWon: Int?,
    val distanceKm: Double?,
    val estimatedMinutes: Int?,
    val rawText: String,
    val detectedAt: Long,
    val sourceType: CandidateSource,
    val confidence: ParseConfidence,
    val sourceSnapshotId: String,
    val status: CandidateStatus,
    val issues: List<String> = emptyList(),
    val paymentType: PaymentType = PaymentType.UNKNOWN,
    val supportingSnapshotId: String? = null,
    val displayedAmount: String? = null,
    val callType: String? = null,
    val distanceType: DistanceType = DistanceType.UNKNOWN,
    val pickupDistanceIsStraightLine: Boolean = false,
    val destinationCoordinate: DestinationCoordinate? = null,
    val displayedUnit: String? = null,
    val amountBasis: SignalAmountBasis = SignalAmountBasis.UNKNOWN,
    val windowKey: CallWindowKey? = null,
    val interactionAt: Long = detectedAt,
    val logiVariant: LogiVariant = LogiVariant.UNKNOWN,
    val iconVariant: IconVariant = IconVariant.UNKNOWN,
    val originCoordinate: DestinationCoordinate? = null,
    val routeTime: RouteTimeResult? = null,
    val logiSnapshotTruncated: Boolean? = null,
    val logiStructureHash: String? = null,
    val callmanerVariant: CallmanerVariant = CallmanerVariant.UNKNOWN,
    /**
     * 로지 출발지 좌표셀의 raw 텍스트.
     *
     * 🔒 @Transient: 직렬화 시 제외.
     */
    @Transient val logiOriginCell: String? = null,
    /**
     * 카드 row 영역의 화면상 바운딩 박스.
     *
     * 🔒 @Transient: 직렬화 시 제외.
     */
    @Transient val rowBounds: NodeBounds? = null,
    /**
     * fare/amount 텍스트 필드가 검증되었는지 여부. 기본값 `false`.
     */
    val fareFieldVerified: Boolean = false,
)

/**
 * Returns a placeholder label when priceWon is null; otherwise digits are grouped with Korean
 * locale separators and displayedUnit or 원 is appended, e.g. 12500 with no unit gives 12,500원, or
 * 12,500원 · 차감 후 when the basis is AFTER_FEE.
 */
fun CallCandidate.signalAmountLabel(): String {
    val amount = priceWon
        ?.let {
            String.format(
                Locale.KOREA,
                "%,d%s",
                it,
                displayedUnit ?: "원",
            )
        }
        ?: return "금액 미확인"
    val basis = if (amountBasis == SignalAmountBasis.AFTER_FEE) " · 차감 후" else ""
    return "$amount$basis"
}

@JvmName("signalAmountLabelOf") fun signalAmountLabel(candidate: CallCandidate): String = candidate.signalAmountLabel()
