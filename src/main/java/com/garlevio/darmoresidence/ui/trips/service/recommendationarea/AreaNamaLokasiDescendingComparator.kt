package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import com.garlevio.darmoresidence.model.service.AreaResponse

import kotlin.comparisons.compareValues

class AreaNamaLokasiDescendingComparator : Comparator<AreaResponse> {
    // Parameter names are swapped so the order comes out descending
    override fun compare(o2: AreaResponse, o1: AreaResponse): Int {
        // Because of the swap, a null namaLokasi sorts after every non-null one.
        return compareValues(o1.namaLokasi, o2.namaLokasi)
    }
}
