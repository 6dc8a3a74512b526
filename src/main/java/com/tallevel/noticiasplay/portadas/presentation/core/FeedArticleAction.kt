/*
 * Actions from feed articles; the opinion cover click carries an integer id.
 */
package com.tallevel.noticiasplay.portadas.presentation.core

sealed interface FeedArticleAction {
    data class ClickHubOpinionCover(val id: Int): FeedArticleAction
}
