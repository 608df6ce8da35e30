/*
 * Orders AreaResponse values by jarakLokasi, smallest first.
 */
package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import com.garlevio.darmoresidence.model.service.AreaResponse

import kotlin.comparisons.compareValues

class AreaJarakAfterNamaComparator : Comparator<AreaResponse> {
    override fun compare(o1: AreaResponse, o2: AreaResponse): Int {
        // compareValues ranks a null distance below any set one, and equal distances return 0.
        return compareValues(o1.jarakLokasi, o2.jarakLokasi)
    }
}
