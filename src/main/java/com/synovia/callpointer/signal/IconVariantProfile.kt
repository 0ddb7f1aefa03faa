/*
 * Pairs a recognized icon variant with fixed list-parsing settings, built only from package names
 * that map to a known variant.
 */
package com.synovia.callpointer.signal

data class IconVariantProfile(
    val variant: IconVariant,
    val detailVerified: Boolean
) {
    val listAmountMultiplier: Int = 1000
    val listDistanceType: DistanceType = DistanceType.PICKUP_DISTANCE

    companion object {
        fun fromPackage(packageName: String): IconVariantProfile? {
            val variant = IconVariant.fromPackage(packageName)
            // UNKNOWN yields null, so unsupported packages get no profile.
            return if (variant == IconVariant.UNKNOWN) null else IconVariantProfile(variant, detailVerified = true)
        }
    }
}
