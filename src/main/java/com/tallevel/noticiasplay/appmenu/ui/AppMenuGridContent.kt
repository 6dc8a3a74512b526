/*
 * Builds the menu's scrollable grid as the content of an animated-visibility block. The grid runs
 * top to bottom in this order: a full-width user header, then each group's full-width header
 * followed by that group's entries while it is expanded, then a full-width footer, and last a
 * full-width row of social links. Every state and callback comes in through the constructor and is
 * only handed on to the row builders. The expansion map, indexed by group position, decides how
 * many entry cells each group adds.
 */
package com.tallevel.noticiasplay.appmenu.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp

import com.tallevel.noticiasplay.appmenu.data.Elemento
import com.tallevel.noticiasplay.appmenu.data.Grupo
import com.tallevel.noticiasplay.appmenu.presentation.AppMenuViewModel
import com.tallevel.noticiasplay.objects.RedSocial

/**
 * Has the three-argument function shape that an animated-visibility content block takes, so an
 * instance can be passed where that composable lambda is expected.
 */
internal class AppMenuGridContent(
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
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    /**
     * The scope parameter is never read, and changed is only forwarded to tracing.
     */
    override fun invoke(
        @Suppress("unused") animatedVisibilityScope: AnimatedVisibilityScope,
        composer: Composer,
        changed: Int
    ) {
        // Start and end are guarded by the same check, so a trace section opened here is always
        // closed at the bottom of invoke.
        if (isTraceInProgress()) {
            traceEventStart(
                -1849083326,
                changed,
                -1,
                "com.tallevel.noticiasplay.appmenu.ui.AppMenuScreen.<anonymous>.<anonymous>.<anonymous> (AppMenuScreen.kt:275)"
            )
        }
        // Adaptive columns fit as many cells of at least 120 dp as the width allows. For example,
        // 400 dp gives three columns of about 133 dp each. The builder block is cached by remember
        // and rebuilt only when one of the eight listed values changes. The header states and the
        // expansion map are not among those keys.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 120.dp),
            content = remember<LazyGridScope.() -> Unit>(
                onOpenCierre,
                grupos,
                onItemClick,
                context,
                textMode,
                viewModel,
                socialMedias,
                onSocialMediaClick
            ) {
                {
                    // The user header spans every column, so it never shares a line with a menu
                    // entry.
                    item(
                        span = { GridItemSpan(this.maxLineSpan) },
                        content = composableLambdaInstance(
                            -211101616,
                            true,
                            AppMenuGridHeader(
                                onOpenCierre = onOpenCierre,
                                textUserLevel = textUserLevel,
                                color = color,
                                textUserLevelDesc = textUserLevelDesc,
                                text = text,
                            )
                        ) as @Composable LazyGridItemScope.() -> Unit
                    )

                    // Each group header is keyed by its nombre, and lazy grid keys must be unique,
                    // so two groups with the same nombre cannot both be shown. Expansion is looked
                    // up by index, not by name.
                    grupos.value.forEachIndexed { index, grupo ->
                        item(
                            key = grupo.nombre,
                            span = { GridItemSpan(maxLineSpan) },
                            content = composableLambdaInstance(
                                -1624905642,
                                true,
                                AppMenuGroupHeader(grupo, index, menuExpansionsState)
                            ) as @Composable LazyGridItemScope.() -> Unit
                        )
                        // The group's items are shown only while it is expanded
                        items(
                            count = when (menuExpansionsState[index] ?: grupo.expanded) {
                                // An entry in the map for the group's index overrides the group's
                                // own expanded flag. For example, a group with 5 elementos and a
                                // map value of false yields 0 cells. With no map entry and
                                // expanded set to true, it yields 5. The item builder receives
                                // each cell's position within its group.
                                true -> grupo.elementos.size
                                else -> 0
                            },
                            itemContent = composableLambdaInstance(
                                797672079,
                                true,
                                AppMenuGroupItems(onItemClick, grupo, context)
                            ) as @Composable LazyGridItemScope.(Int) -> Unit,
                        )
                    }
                    // The footer comes after the last group, whatever each group's expansion, and
                    // gets the view model and the text-mode state.
                    item(
                        span = { GridItemSpan(maxLineSpan) },
                        content = composableLambdaInstance(
                            655851143,
                            true,
                            AppMenuFooter(viewModel, textMode)
                        ) as @Composable LazyGridItemScope.() -> Unit
                    )

                    // Social links form the final row and span the full width, like the header and
                    // the footer.
                    item(
                        span = { GridItemSpan(maxLineSpan) },
                        content = composableLambdaInstance(
                            -604956984,
                            true,
                            AppMenuSocialItems(socialMedias, onSocialMediaClick, context)
                        ) as @Composable LazyGridItemScope.() -> Unit
                    )
                }
            },
        )
        // Closes the trace section opened at the start when tracing is active.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
