package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import com.garlevio.darmoresidence.model.service.AreaResponse

import kotlin.comparisons.compareValues

class AreaJarakAfterNamaDescendingComparator<T> : Comparator<AreaResponse> {
    // Parameter names are swapped so the order comes out descending;
    // namaLokasi is read, but only jarakLokasi decides the order
    override fun compare(o2: AreaResponse, o1: AreaResponse): Int {
        o1.namaLokasi
        val jarakLokasi = o1.jarakLokasi
        o2.namaLokasi
        // Equal distances still give 0, and because of the swap a null jarakLokasi sorts after
        // every non-null one.
        return compareValues(jarakLokasi, o2.jarakLokasi)
    }
}
