/*
 * A Material 3 top app bar with a back button, a title and up to four optional action buttons,
 * each of which can have a small caption under its icon. The caller owns the
 * TopAppBarScrollBehavior, which is wired into TopAppBar and also attached through nestedScroll to
 * the bar's own modifier. The bar handles status bar insets itself. Window insets are zeroed, the
 * expanded height grows by the status bar height, and each slot pads itself with
 * statusBarsPadding. Content therefore sits below the status bar while the gradient backdrop runs
 * up behind it.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.R

/**
 * Every action is shown by default. Each action has an Enabled flag that removes the whole button
 * and a show…Text flag that removes only its caption. Click callbacks default to empty lambdas, so
 * a button shown without a handler does nothing. scrollBehavior has no default and must always be
 * supplied.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CoreTopAppBar(
    title :String,
    onNavigateBack : () ->Unit,
    modifier: Modifier = Modifier,

    playlistsEnabled :Boolean = true,
    showPlaylistsText :Boolean = true,

    avisosEnabled :Boolean = true,
    showAvisosText: Boolean = true,

    searchEnabled: Boolean = true,
    showSearchText: Boolean = true,
    searchText: String? = null,

    rightMenuEnabled: Boolean = true,
    showRightMenuText: Boolean = true,

    onClickPlaylists : () -> Unit = {  },
    onClickAvisos : () -> Unit = {  },
    onClickSearch : () -> Unit = {  },
    onClickRightMenu : () -> Unit = {  },
    scrollBehavior: TopAppBarScrollBehavior
){
    // This reads the top status bar inset as a padding value. It is added to expandedHeight below
    // because windowInsets is set to zero, so TopAppBar no longer reserves that space itself. For
    // example, a 24 dp status bar plus the default 64 dp expanded height gives an 88 dp bar.
    val statusBarHeightDp = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Both container colours are transparent, so the black-to-transparent vertical gradient is the
    // only backdrop in either scroll state. Its start is placed 40 px above the top edge, so the
    // black is already partly faded where the bar begins.
    TopAppBar(
        title = {
            Text(
                text = title,
                modifier = Modifier
                    .statusBarsPadding(),
                color = colorResource(R.color.txt_primary_light),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
        },

        modifier = modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection)
            .background(
                brush = Brush.verticalGradient(
                    listOf(colorResource(R.color.black), colorResource(R.color.transparent)),
                    -40f
                )
            ),
        navigationIcon = {
            IconButton(
                modifier = Modifier
                    .statusBarsPadding(),
                onClick = onNavigateBack,
                content = { Icon(
                    imageVector = Icons.AutoMirrored.Default.ArrowBack,
                    contentDescription = "Atrás")
                })
        },
        actions = {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                // Disabling an action removes its column from the row entirely rather than showing
                // a greyed-out button, so the remaining actions close up.
                if(playlistsEnabled){
                    // Each column stacks an icon button over an optional caption. Every caption
                    // uses the same 10 sp, 1 sp letter-spaced style and is shifted 4 dp upward to
                    // sit tight under its icon.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ){
                        // statusBarsPadding pushes each button below the status bar, matching the
                        // title and back button. Without it, the buttons would overlap the status
                        // bar, because the bar draws from the very top of the screen.
                        IconButton(
                            modifier = Modifier
                                .statusBarsPadding(),
                            onClick = onClickPlaylists,
                            content = { Icon(
                                painter = painterResource(R.drawable.ic_escuchar),
                                contentDescription = "Escuchar")
                            })
                        // Turning the caption off keeps the button but shortens the column.
                        // Because the row centres its children vertically, a captionless button
                        // can sit at a different height from captioned neighbours.
                        if(showPlaylistsText){
                            Text(
                                text = stringResource(R.string.escuchar).uppercase(),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Normal,
                                fontSize = 10.sp,
                                color = colorResource(R.color.txt_primary_light),
                                modifier = Modifier.offset(y = (-4).dp),
                                letterSpacing = 1.sp
                            )
                        }
                    }
                }

                // Same pattern as the playlists action, with its own enable and caption flags.
                if(avisosEnabled){
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ){
                        // tint is Color.Unspecified, so this drawable keeps its own colours
                        // instead of taking the action content colour that the other icons
                        // receive.
                        IconButton(
                            modifier = Modifier
                                .statusBarsPadding(),
                            onClick = onClickAvisos,
                            content = { Icon(
                                painter = painterResource(R.drawable.ic_avisos),
                                contentDescription =  "",
                                tint = Color.Unspecified)
                            })
                        if(showAvisosText){
                            Text(
                                text = stringResource(R.string.avisos).uppercase(),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Normal,
                                fontSize = 10.sp,
                                color = colorResource(R.color.txt_primary_light),
                                modifier = Modifier.offset(y = (-4).dp),
                                letterSpacing = 1.sp
                            )
                        }
                    }
                }

                // The search action is the only one whose caption text can be overridden by the
                // caller.
                if(searchEnabled){
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ){
                        IconButton(
                            modifier = Modifier
                                .statusBarsPadding(),
                            onClick = onClickSearch,
                            content = { Icon(
                                painter = painterResource(R.drawable.ic_search),
                                contentDescription =  "Buscar")
                            })
                        // The caption is chosen in two ways. A non-null searchText replaces the
                        // default label and is uppercased, so "deportes" shows as "DEPORTES". With
                        // null, the buscador string is shown as stored, without the uppercase()
                        // applied to the other captions.
                        if(showSearchText){
                            Text(
                                text =  if(searchText != null){
                                    searchText.uppercase()
                                }else{
                                    stringResource(R.string.buscador)
                                },
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Normal,
                                fontSize = 10.sp,
                                color = colorResource(R.color.txt_primary_light),
                                modifier = Modifier.offset(y = (-4).dp),
                                letterSpacing = 1.sp
                            )
                        }
                    }
                }

                // The options menu action also follows the same enable and caption flags.
                if(rightMenuEnabled){
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ){
                        // It uses the same statusBarsPadding as the other buttons so that all the
                        // actions line up below the status bar.
                        IconButton(
                            onClick = onClickRightMenu,
                            modifier = Modifier
                                .statusBarsPadding()
                                ,
                            content = {
                                Icon(Icons.Default.Menu, contentDescription = "Opciones")
                            }
                        )
                        // This caption reads the utilerias string, uppercased like the playlists
                        // and avisos labels.
                        if(showRightMenuText){
                            Text(
                                text = stringResource(R.string.utilerias).uppercase(),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Normal,
                                fontSize = 10.sp,
                                color = colorResource(R.color.txt_primary_light),
                                modifier = Modifier.offset(y = (-4).dp),
                                letterSpacing = 1.sp
                            )
                        }
                    }
                }
                // The trailing 8 dp spacer keeps the last visible action off the screen edge. It
                // stays even when every action is disabled.
                Spacer(modifier = Modifier.width(8.dp))

            }
        },
        expandedHeight = TopAppBarDefaults.TopAppBarExpandedHeight +statusBarHeightDp,
        windowInsets = WindowInsets(0.dp),
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = colorResource(R.color.transparent),
            scrolledContainerColor = colorResource(R.color.transparent),
            navigationIconContentColor = colorResource(R.color.txt_primary_light),
            titleContentColor = colorResource(R.color.txt_primary_light),
        ),
        scrollBehavior = scrollBehavior
    )
}
