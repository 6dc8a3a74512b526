/*
 * What the reader does in the surveys popup.
 */
package com.tallevel.noticiasplay.surveys.presentation

import com.tallevel.noticiasplay.surveys.domain.model.Sondeo

sealed interface SurveysAction {
    data class Answer(val sondeo: Sondeo, val opcion: Sondeo.Opcion) : SurveysAction
    object Retry : SurveysAction
    object Close : SurveysAction
}
