/*
 * The actions of the share button of an article: 7 saves the article in favorites, every other
 * action shares its title and link through the system share sheet.
 */
package com.tallevel.noticiasplay.objects

import android.app.Activity
import android.content.Intent
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.utilities.Utils

object Action {
    const val FAVORITO = 7

    @JvmStatic
    fun perform(actionId: Int, activity: Activity, article: ArticuloBase) {
        if (actionId == FAVORITO) {
            Utils.getDataManager(activity).addToFavoritos(activity, article, true)
        } else {
            share(activity, article.titulo, article.urlCanonica)
        }
    }

    @JvmStatic
    fun perform(actionId: Int, activity: Activity, article: ImpresaArticulo) {
        share(activity, article.titulo, article.tipowss)
    }

    private fun share(activity: Activity, titulo: String?, url: String?) {
        val text = listOfNotNull(titulo, url).joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, titulo)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        activity.startActivity(Intent.createChooser(intent, titulo))
    }
}
