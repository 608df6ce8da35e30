/*
 * Orders AreaResponse values by namaLokasi, ascending.
 */
package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import com.garlevio.darmoresidence.model.service.AreaResponse

import kotlin.comparisons.compareValues

class AreaNamaLokasiComparator : Comparator<AreaResponse> {
    override fun compare(o1: AreaResponse, o2: AreaResponse): Int {
        // Uses the natural order of namaLokasi, and a null name sorts before any other.
        return compareValues(o1.namaLokasi, o2.namaLokasi)
    }
}
