/*
 * Orders ItemsResponse values by price ascending and breaks ties between equal prices by name
 * ascending.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

import com.garlevio.darmoresidence.model.resto.ItemsResponse

class SortByPriceWithNameAsc : Comparator<ItemsResponse> {
    override fun compare(a: ItemsResponse, b: ItemsResponse): Int = compareValuesBy(a, b, { it.price }, { it.name })
}
