/*
 * Orders ItemsResponse values by price descending by swapping the arguments passed to
 * compareValues.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

import com.garlevio.darmoresidence.model.resto.ItemsResponse

class SortByPriceDesc : Comparator<ItemsResponse> {
    override fun compare(a: ItemsResponse, b: ItemsResponse): Int = compareValues(b.price, a.price)
}
