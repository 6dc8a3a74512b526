/*
 * Turns articles into feed grid cells by taking spans and a position from their hub layout data
 * for the current column count, then choosing which composable draws them. The single-article
 * mapping reads the column-specific position and size (A for two columns, B for three, C for four)
 * and falls back to the general position. It then wraps either an ad promo or a design-specific
 * view in a lambda. The opinion-cover list mapping runs every article through it with positions
 * shifted by one. It then inserts a full-width header at position 1, sorts by position and
 * renumbers the cells 1, 2, 3 in order.
 */
package com.tallevel.noticiasplay.portadas.presentation.core.models

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.tallevel.noticiasplay.articles.data.Anuncio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.portadas.domain.AdapterConfig
import com.tallevel.noticiasplay.portadas.domain.models.ContentType
import com.tallevel.noticiasplay.portadas.domain.models.Design
import com.tallevel.noticiasplay.portadas.domain.models.Measurement
import com.tallevel.noticiasplay.portadas.domain.models.toContentType
import com.tallevel.noticiasplay.portadas.domain.models.toDesign
import com.tallevel.noticiasplay.portadas.domain.models.toMeasurement
import com.tallevel.noticiasplay.portadas.presentation.core.FeedArticleAction
import com.tallevel.noticiasplay.portadas.presentation.core.components.HubStylePromo
import com.tallevel.noticiasplay.portadas.presentation.opinion.components.HubOpinionCover
import com.tallevel.noticiasplay.portadas.presentation.opinion.components.HubOpinionHeader
import com.tallevel.noticiasplay.portadas.presentation.opinion.models.toOpinionArticleUi

/**
 * The returned ui lambda captures this article, columns, config and onAction, so nothing is drawn
 * until the caller invokes ui inside composition.
 */
@Composable
fun ArticuloBase.toFeedArticle(
    columns: Int,
    shiftPosition: Boolean = false,
    config: AdapterConfig? =  null,
    onAction: (FeedArticleAction) -> Unit = {}
): FeedArticle {
    var xSpan: Int
    var ySpan: Int
    var position: Int

    // Only 1 to 4 columns are mapped; any other count gives 0x0 spans and position 0, which the
    // fallback below replaces.
    when (columns) {
        1 ->  {
            position = hubInfo?.pos ?: 0
            xSpan = 1
            ySpan = 1
        }
        2 -> {
            position = hubInfo?.posA ?: 0
            // A missing hubInfo, a missing size or a size that maps to no known Measurement falls
            // to else and gives 0x0 spans.
            when(hubInfo?.sizeA?.toMeasurement()) {
                Measurement.ONE_BY_ONE -> {
                    xSpan = 1
                    ySpan = 1
                }
                // A two-column grid cannot hold three columns, so three-wide sizes are narrowed to
                // two; for example TWO_ROWS_THREE_COLUMNS becomes 2x2 here.
                Measurement.ONE_ROW_TWO_COLUMNS, Measurement.ONE_ROW_THREE_COLUMNS -> {
                    xSpan = 2
                    ySpan = 1
                }
                Measurement.TWO_ROWS_ONE_COLUMN -> {
                    xSpan = 1
                    ySpan = 2
                }
                Measurement.BANNER -> {
                    // A banner fills the whole row, so xSpan equals columns: 2 here, 3 or 4 in the
                    // next branch.
                    xSpan = columns
                    ySpan = 1
                }
                Measurement.TWO_BY_TWO, Measurement.TWO_ROWS_THREE_COLUMNS, Measurement.THREE_ROWS_TWO_COLUMNS -> {
                    xSpan = 2
                    ySpan = 2
                }
                else -> {
                    xSpan = 0
                    ySpan = 0
                }
            }
        }
        3, 4 -> {
            // Three columns read posB and sizeB, four columns read posC and sizeC.
            position = (if (columns == 3) hubInfo?.posB else hubInfo?.posC) ?: 0
            when(if (columns == 3) hubInfo?.sizeB?.toMeasurement() else hubInfo?.sizeC?.toMeasurement()) {
                Measurement.ONE_BY_ONE -> {
                    xSpan = 1
                    ySpan = 1
                }
                Measurement.ONE_ROW_TWO_COLUMNS -> {
                    xSpan = 2
                    ySpan = 1
                }
                Measurement.TWO_ROWS_ONE_COLUMN -> {
                    xSpan = 1
                    ySpan = 2
                }
                Measurement.ONE_ROW_THREE_COLUMNS -> {
                    // With 3 columns this fills the row; with 4 it leaves one free cell beside it.
                    xSpan = 3
                    ySpan = 1
                }
                Measurement.BANNER -> {
                    xSpan = columns
                    ySpan = 1
                }
                Measurement.TWO_BY_TWO -> {
                    xSpan = 2
                    ySpan = 2
                }
                Measurement.TWO_ROWS_THREE_COLUMNS -> {
                    xSpan = 3
                    ySpan = 2
                }
                Measurement.THREE_ROWS_TWO_COLUMNS -> {
                    xSpan = 2
                    ySpan = 3
                }
                else -> {
                    xSpan = 0
                    ySpan = 0
                }
            }
        }
        else -> {
            position = 0
            xSpan = 0
            ySpan = 0
        }
    }

    // Without a column-specific position, fall back to the general one
    if (position == 0) {
        // Zero counts as unset. For example, posA null and pos 5 gives 5, and with no hubInfo at
        // all the result is -1, which sorts before every positive position.
        position = hubInfo?.pos ?: -1
    }

    // The shift lets the opinion-cover list put its header at position 1, so -1 becomes 0 and 1
    // becomes 2.
    if (shiftPosition) position++

    return FeedArticle(
        ui = {
            when(tipo.toContentType()) {
                ContentType.AD -> {
                    // This relies on every item typed as AD being an Anuncio; the cast throws
                    // otherwise.
                    val anuncio = this as Anuncio
                    // With no config, ads open in the external browser and the remaining
                    // settings are null.
                    HubStylePromo(
                        anuncio = anuncio,
                        widthProporcion = columns,
                        nombreSeccion = config?.nombreSeccion,
                        adOpenExBrowser = config?.adOpenExBrowser ?: true,
                        ligaUniversal = config?.ligaUniversal,
                        wsArticulos = config?.urlWsNoticias,
                        ignoreDomains = config?.ignoreDomains
                    )
                }
                else -> {
                    // A missing or unknown style draws an empty cyan-bordered box, and
                    // MAIN_ELEMENT draws a blue-bordered one.
                    when(hubInfo?.styleId?.toDesign()) {
                        Design.OPINION_COVER -> {
                            val uiModel = toOpinionArticleUi()
                            // A click only reports this article's id through onAction; handling is
                            // left to the caller.
                            HubOpinionCover(
                                uiModel = uiModel,
                                onClick = {
                                    onAction(FeedArticleAction.ClickHubOpinionCover(id))
                                }
                            )
                        }
                        Design.OPINION_HEADER -> {
                            HubOpinionHeader(
                                title = titulo.orEmpty(),
                                imgUrl = imagenUrl.orEmpty()
                            )
                        }
                        Design.MAIN_ELEMENT -> {
                            Box(
                                modifier = Modifier.fillMaxSize().border(2.dp, Color.Blue)
                            )
                        }
                        else -> {
                            Box(
                                modifier = Modifier.fillMaxSize().border(2.dp, Color.Cyan)
                            )
                        }
                    }
                }
            }
        },
        xSpan = xSpan,
        ySpan = ySpan,
        position = position,
        isAd = tipo.toContentType() == ContentType.AD,
    )
}

/**
 * Builds the opinion-cover feed: the articles plus a header showing author and imageUrl, in
 * position order.
 */
@Composable
fun List<ArticuloBase>.toFeedArticlesOpinionCover(
    columns:Int,
    author:String,
    imageUrl:String,
    config: AdapterConfig?,
    onAction: (FeedArticleAction) -> Unit
): List<FeedArticle>
{
    // Shifting every position by one keeps original position 1 (now 2) after the header.
    val feedArticles = this.map {
        it.toFeedArticle(
            columns = columns,
            shiftPosition = true,
            config = config,
            onAction = onAction
        )
    }.toMutableList()

    // The header spans every column on one row at fixed position 1.
    val headerFeedArticle = FeedArticle(
        ui = { HubOpinionHeader(author, imageUrl)},
        xSpan = columns,
        ySpan = 1,
        position = 1,
        isAd = false
    )
    // Inserting at index 0 keeps the header ahead of an article whose shifted position is also 1,
    // because the sort below is stable. Articles without hubInfo end at 0 and still sort before
    // it.
    feedArticles.add(0, headerFeedArticle)

    val sorted = feedArticles.sortedWith { f1, f2 ->
        f1.position.compareTo(f2.position)
    }
    // Renumbering closes gaps: for example, sorted positions 0, 1 (header), 3, 6 become 1, 2, 3,
    // 4.
    return sorted.mapIndexed { index, feedArticle ->
        feedArticle.copy(position = index + 1)
    }
}
