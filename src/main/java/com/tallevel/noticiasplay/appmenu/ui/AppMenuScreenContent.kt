/*
 * Switches between two views according to a loading flag and animates the change. Both visibility
 * blocks slide in from the left and fade out. The first is targeted as visible while loading is
 * true and shows a fixed content block. The second is visible while loading is false and hosts the
 * menu grid, which is built from every constructor value. During a switch, one block can still be
 * fading out while the other slides in.
 */
package com.tallevel.noticiasplay.appmenu.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda

import com.tallevel.noticiasplay.appmenu.data.Elemento
import com.tallevel.noticiasplay.appmenu.data.Grupo
import com.tallevel.noticiasplay.appmenu.presentation.AppMenuViewModel
import com.tallevel.noticiasplay.objects.RedSocial

/**
 * Holds every value the grid needs so invoke can pass them on unchanged. Only loading is read
 * directly here.
 */
internal class AppMenuScreenContent(
    private val loading: State<Boolean>,
    private val onOpenCierre: () -> Unit,
    private val grupos: State<List<Grupo>>,
    private val onItemClick: (Elemento) -> Unit,
    private val context: Context,
    private val textMode: State<Boolean>,
    private val viewModel: AppMenuViewModel,
    private val socialMedias: List<RedSocial>,
    private val onSocialMediaClick: (RedSocial) -> Unit,
    private val textUserLevel: MutableState<String>,
    private val color: MutableIntState,
    private val textUserLevelDesc: MutableState<String>,
    private val text: MutableState<String>,
    private val menuExpansionsState: Map<Int, Boolean>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip recomposition when nothing changed
        if ((changed and 3) == 2 && composer.skipping) {
            // Keeps the previously composed output of this group and runs none of the code below.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1072903155,
                    changed,
                    -1,
                    "com.tallevel.noticiasplay.appmenu.ui.AppMenuScreen.<anonymous>.<anonymous> (AppMenuScreen.kt:268)"
                )
            }
            // The enter offset starts at minus half the content's width. For example, a block 1080
            // px wide slides in from x = -540. The remember keeps a single offset lambda across
            // recompositions.
            AnimatedVisibility(
                visible = loading.value,
                enter = slideInHorizontally(initialOffsetX = remember {
                    { -it / 2 }
                }),
                exit = fadeOut(),
                content = `ComposableSingletons$AppMenuScreenKt`.lambda_3,
            )

            // The grid content is wrapped with rememberComposableLambda, so one composable lambda
            // object is kept across recompositions instead of a new one each time.
            AnimatedVisibility(
                visible = !loading.value,
                enter = slideInHorizontally(initialOffsetX = remember {
                    { -it / 2 }
                }),
                exit = fadeOut(),
                content = rememberComposableLambda(-1849083326, true, AppMenuGridContent(
                    onOpenCierre,
                    grupos,
                    onItemClick,
                    context,
                    textMode,
                    viewModel,
                    socialMedias,
                    onSocialMediaClick,
                    textUserLevel,
                    color,
                    textUserLevelDesc,
                    text,
                    menuExpansionsState
                )) as @Composable AnimatedVisibilityScope.() -> Unit)
            // Ends the trace section opened above, under the same tracing check.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
