/*
 * What the surveys popup shows: whether it is open, the surveys (answered ones show results),
 * loading, and the error of the last load.
 */
package com.tallevel.noticiasplay.surveys.presentation

import com.tallevel.noticiasplay.surveys.domain.model.Sondeo

data class SurveysState(
    val isShown: Boolean = false,
    val isLoading: Boolean = false,
    val sondeos: List<Sondeo> = emptyList(),
    val error: String? = null
)
