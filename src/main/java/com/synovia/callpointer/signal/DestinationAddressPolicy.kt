/*
 * Turns free-text destinations into coordinates only when the match is unambiguous. normalize and
 * normalizeAddress bring text into one canonical form; exactLocal compares it with saved places.
 * geocodingQuery yields the canonical query for a full address, and verifiedSearchCoordinate
 * accepts a search result only when it is a single hit whose address equals that query.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.model.KakaoSearchPlace
import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.hasValidCoordinate
import java.text.Normalizer

object DestinationAddressPolicy {
    /**
     * NFKC folds full-width characters, then whitespace runs collapse to one space.
     */
    fun normalize(value: String): String {
        return Normalizer.normalize(value, Normalizer.Form.NFKC)
            .trim()
            .replace(Regex("\\s+"), " ")
    }

    fun normalizeAddress(value: String): String {
        // Only one of the two groups matches, the other is empty, so "서울특별시 강남구" becomes "서울 강남구".
        val spacedMetro = Regex("^(서울)특별시 |^(부산|대구|인천|광주|대전|울산)광역시 ")
            .replace(normalize(value)) { match ->
                "${match.groupValues[1]}${match.groupValues[2]} "
            }
        val standardGyeonggi = spacedMetro.replace(Regex("^경기도 "), "경기 ")
        // Joins a road to its numbered branch: "중앙로 12번길" becomes "중앙로12번길".
        val compactBuilding = standardGyeonggi.replace(
            Regex("(로|길) (?=[0-9]+번길)"),
            "$1",
        )
        // Splits a trailing number from a Hangul word: "역삼동123" becomes "역삼동 123".
        return compactBuilding.replace(
            Regex("([가-힣])([0-9]{1,4}(?:-[0-9]{1,4})?)$"),
            "$1 $2",
        )
    }

    fun exactLocal(text: String, places: List<Place>): DestinationCoordinate? {
        // Queries shorter than three characters are rejected as too vague.
        val query = normalize(text).takeIf { it.length >= 3 } ?: return null
        val matches = places.filter { place ->
            place.isActive &&
                listOfNotNull(place.name, place.address, place.roadAddress)
                    .any { normalize(it) == query }
        }
        // Two or more matching places count as ambiguous and return null, as does one without a
        // valid coordinate.
        val individual = matches.singleOrNull()?.takeIf { it.hasValidCoordinate() } ?: return null
        return DestinationCoordinate(
            latitude = individual.latitude,
            longitude = individual.longitude,
            source = DestinationCoordinateSource.PLACE_EXACT_MATCH,
        )
    }

    fun geocodingQuery(text: String): String? {
        val query = normalizeAddress(text)
        // Longer text is rejected before the regex runs.
        if (query.length > 100) return null
        // Only a complete address: province/metro city, up to two city/county/district parts, a road or lot name and a number.
        val pattern = Regex(
            "^(?:서울(?:특별시)?|부산(?:광역시)?|대구(?:광역시)?|인천(?:광역시)?|광주(?:광역시)?|대전(?:광역시)?|울산(?:광역시)?|세종(?:특별자치시)?|경기(?:도)?|강원(?:특별자치도|도)?|충청[남북]도|전라[남북]도|전북특별자치도|경상[남북]도|제주(?:특별자치도|도)?) (?:[가-힣]+[시군구] ){0,2}[가-힣0-9·]+(?:동|읍|면|리|로|길)(?: [가-힣0-9·]+(?:리|로|길))? [0-9]{1,4}(?:-[0-9]{1,4})?$",
        )
        return query.takeIf { pattern.matches(it) }
    }

    /**
     * query must already be in normalizeAddress form, since only the results' addresses are
     * normalized here.
     */
    fun verifiedSearchCoordinate(
        query: String,
        totalCount: Int?,
        isEnd: Boolean?,
        places: List<KakaoSearchPlace>,
    ): DestinationCoordinate? {
        val place = places.singleOrNull() ?: return null
        // A null isEnd counts as not final; the reported total must also be exactly one.
        if (totalCount != 1 || isEnd != true) return null
        val exactAddress = listOf(place.address, place.roadAddress)
            .any { normalizeAddress(it) == query }
        if (!exactAddress) return null
        // Coordinates that fail isValid give null rather than a bad point.
        return DestinationCoordinate(
            latitude = place.latitude,
            longitude = place.longitude,
            source = DestinationCoordinateSource.GEOCODED,
        ).takeIf { it.isValid() }
    }
}
