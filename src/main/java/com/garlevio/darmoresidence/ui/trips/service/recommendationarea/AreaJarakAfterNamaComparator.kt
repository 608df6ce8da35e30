package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import com.garlevio.darmoresidence.model.service.AreaResponse

import kotlin.comparisons.compareValues

class AreaJarakAfterNamaComparator<T> : Comparator<AreaResponse> {
    override fun compare(o1: AreaResponse, o2: AreaResponse): Int {
        // namaLokasi is read, but only jarakLokasi decides the order
        o1.namaLokasi
        val jarakLokasi = o1.jarakLokasi
        o2.namaLokasi
        // Equal distances give 0, so a stable sort leaves those entries in input order.
        return compareValues(jarakLokasi, o2.jarakLokasi)
    }
}
