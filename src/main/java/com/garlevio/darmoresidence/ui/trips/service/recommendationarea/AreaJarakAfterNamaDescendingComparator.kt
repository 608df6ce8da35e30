package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import com.garlevio.darmoresidence.model.service.AreaResponse

import kotlin.comparisons.compareValues

class AreaJarakAfterNamaDescendingComparator : Comparator<AreaResponse> {
    // Parameter names are swapped so the order comes out descending
    override fun compare(o2: AreaResponse, o1: AreaResponse): Int {
        // Equal distances still give 0, and because of the swap a null jarakLokasi sorts after
        // every non-null one.
        return compareValues(o1.jarakLokasi, o2.jarakLokasi)
    }
}
