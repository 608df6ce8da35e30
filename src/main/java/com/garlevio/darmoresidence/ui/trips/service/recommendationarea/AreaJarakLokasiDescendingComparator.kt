package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import com.garlevio.darmoresidence.model.service.AreaResponse

import kotlin.comparisons.compareValues

class AreaJarakLokasiDescendingComparator : Comparator<AreaResponse> {
    // Parameter names are swapped so the order comes out descending
    override fun compare(o2: AreaResponse, o1: AreaResponse): Int {
        // Largest jarakLokasi comes first, and because of the swap a null one sorts last.
        return compareValues(o1.jarakLokasi, o2.jarakLokasi)
    }
}
