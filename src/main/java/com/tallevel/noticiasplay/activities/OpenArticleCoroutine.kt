package com.tallevel.noticiasplay.activities

import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.utilities.Utils

/**
 * Keeps an article opened from its URL: it is saved to the local database (off the main thread),
 * so it can be found again by its id.
 */
internal suspend fun openArticleCoroutine(act: DetailActivity, articulo: Articulo) {
    Utils.getDataManager(act.applicationContext).saveArticle(articulo, null)
}
