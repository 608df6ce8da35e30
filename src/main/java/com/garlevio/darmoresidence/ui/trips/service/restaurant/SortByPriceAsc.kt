/*
 * Orders ItemsResponse values by price ascending; compareValues treats any null price as the
 * smallest.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

import com.garlevio.darmoresidence.model.resto.ItemsResponse

class SortByPriceAsc : Comparator<ItemsResponse> {
    override fun compare(a: ItemsResponse, b: ItemsResponse): Int = compareValues(a.price, b.price)
}
