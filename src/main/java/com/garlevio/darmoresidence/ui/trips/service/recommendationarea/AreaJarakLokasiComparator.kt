/*
 * Orders AreaResponse values by jarakLokasi, smallest first, with a null distance ahead of any set
 * one.
 */
package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import com.garlevio.darmoresidence.model.service.AreaResponse

import kotlin.comparisons.compareValues

class AreaJarakLokasiComparator : Comparator<AreaResponse> {
    override fun compare(o1: AreaResponse, o2: AreaResponse): Int {
        // Equal distances give 0, so a stable sort such as sortedWith keeps their input order.
        return compareValues(o1.jarakLokasi, o2.jarakLokasi)
    }
}
