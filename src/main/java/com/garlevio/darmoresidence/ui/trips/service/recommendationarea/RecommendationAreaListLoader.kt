package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import kotlinx.coroutines.coroutineScope

/**
 * coroutineScope returns only after every child coroutine started inside it has finished.
 */
internal suspend fun loadRecommendationAreaList() = coroutineScope {
}
