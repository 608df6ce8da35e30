/*
 * Passes the items to compareValuesBy in swapped order, so both price and the name tie-break sort
 * descending.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

import com.garlevio.darmoresidence.model.resto.ItemsResponse

class SortByPriceWithNameDesc : Comparator<ItemsResponse> {
    override fun compare(a: ItemsResponse, b: ItemsResponse): Int = compareValuesBy(b, a, { it.price }, { it.name })
}
