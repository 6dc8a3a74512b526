/*
 * Holds every argument of a playlist home screen call so that the call can be replayed later as a
 * Compose content function taking a Composer and an Int. invoke passes the stored fields, plus the
 * Composer and Int it receives, to playlistHomeScreenLambda and returns that result unchanged. All
 * captured values are fixed at construction. Each replay therefore reuses the same model, texts,
 * index, modifier, list state and content slots, and only the two invoke arguments vary.
 */
package com.tallevel.noticiasplay.playlists.presentation.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.tallevel.noticiasplay.playlists.presentation.viewModels.HomeViewModel

class PlaylistHomeScreenLambda14(
    private val model: HomeViewModel,
    private val title: String,
    private val subtitle: String,
    private val prevUrl: String,
    private val index: Int,
    private val modifier: Modifier,
    private val listState: LazyListState,
    private val itemContent: Function4<Any?, Any?, Any?, Any?, Any>,
    private val content1: Function2<Any?, Any?, Any>,
    private val content2: Function2<Any?, Any?, Any>,
    private val content3: Function2<Any?, Any?, Any>,
    private val content4: Function2<Any?, Any?, Any>,
    private val changed1: Int,
    private val changed2: Int,
    private val changed3: Int
) : Function2<Composer?, Int?, Any?> {
    override fun invoke(p1: Composer?, p2: Int?): Any?{
        // Both arguments are forwarded exactly as received, null included.
        return playlistHomeScreenLambda(
            model = this.model,
            title = this.title,
            subtitle = this.subtitle,
            prevUrl = this.prevUrl,
            index = this.index,
            modifier = this.modifier,
            listState = this.listState,
            itemContent = this.itemContent,
            content1 = this.content1,
            content2 = this.content2,
            content3 = this.content3,
            content4 = this.content4,
            changed1 = this.changed1,
            changed2 = this.changed2,
            changed3 = this.changed3,
            p1 = p1,
            p2 = p2
        )
    }
}
