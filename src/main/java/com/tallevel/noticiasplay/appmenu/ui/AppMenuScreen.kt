/*
 * Renders the app menu: a scaffold with a close bar, an optional new-feature dialog, an account
 * header, a location widget, an expandable menu list and a social-media footer. The list, the
 * loading flag and the footer come from flows on AppMenuViewModel, and the menu is requested once
 * on first composition. Whenever the credentials flag on AppMenuScreenState changes, updateMenu
 * runs on the IO dispatcher. It reads the user's credentials and a stored config, then writes the
 * header's colors, labels and icon back into remembered state through setter lambdas. Two
 * top-level maps link small integer ids to drawable resources.
 */
package com.tallevel.noticiasplay.appmenu.ui

import android.content.Context
import android.graphics.Color
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.appmenu.data.Elemento
import com.tallevel.noticiasplay.appmenu.presentation.AppMenuViewModel
import com.tallevel.noticiasplay.appmenu.ui.components.NewFeatureDialog
import com.tallevel.noticiasplay.objects.RedSocial
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Maps menu icon ids 1 to 23 to drawable resources; calling get with an id outside that range
 * returns null.
 */
val drawables = mapOf(
    1 to R.drawable.menu_avisos,
    2 to R.drawable.menu_carpeta,
    3 to R.drawable.menu_clima,
    4 to R.drawable.menu_mas_visto,
    5 to R.drawable.menu_escuchar_notas,
    6 to R.drawable.menu_ojo_ciudadano,
    7 to R.drawable.menu_divisas,
    8 to R.drawable.menu_sondeos,
    9 to R.drawable.menu_alertas,
    10 to R.drawable.menu_emergencias,
    11 to R.drawable.menu_fototienda,
    12 to R.drawable.menu_horoscopos,
    13 to R.drawable.menu_contactanos,
    14 to R.drawable.menu_settings,
    15 to R.drawable.menu_temperature,
    16 to R.drawable.menu_play,
    17 to R.drawable.menu_video,
    18 to R.drawable.menu_newspaper,
    19 to R.drawable.menu_earth,
    20 to R.drawable.menu_information,
    21 to R.drawable.menu_help,
    22 to R.drawable.menu_apps,
    23 to R.drawable.menu_radio
)

/**
 * Maps social-network ids 1 to 4 to their icon drawables, with the same null result for any other
 * id.
 */
val iconsSocialMedia = mapOf<Int, Int>(
    1 to R.drawable.ic_facebook,
    2 to R.drawable.ic_x,
    3 to R.drawable.ic_instagram,
    4 to R.drawable.ic_spotify,
)

/**
 * Navigation and item actions are handed back to the caller through the callbacks, so this
 * composable holds only display state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppMenuScreen(
    viewModel: AppMenuViewModel,
    state: AppMenuScreenState,
    onItemClick: (Elemento) -> Unit,
    onOpenCierre: () -> Unit,
    onSocialMediaClick: (RedSocial) -> Unit,
    onClose: () -> Unit,
    onOpenSettings: () -> Unit
) {
    val context = LocalContext.current

    val credentialsUpdated by state.credentialsUpdated.collectAsState()
    val socialMedia = viewModel.socialMedia.collectAsState().value
    // The header shows black color, empty labels and the key icon until the first updateMenu call
    // delivers values.
    var color by remember { mutableIntStateOf(Color.BLACK) }
    var colorImage by remember { mutableIntStateOf(Color.BLACK) }
    var text by remember { mutableStateOf("") }
    var textUserLevel by remember { mutableStateOf("") }
    var textUserLevelDesc by remember { mutableStateOf("") }
    var iconProfile by remember { mutableStateOf(R.drawable.ic_key_account) }
    // Keeps each group's expanded flag by id across recompositions; the map is passed into
    // MenuList, which reads and updates it.
    val menuExpansionsState = remember { mutableStateMapOf<Int, Boolean>() }

    // Keyed on credentialsUpdated, so each change cancels any running pass and restarts this
    // effect. updateMenu runs on Dispatchers.IO because it reads stored config.
    LaunchedEffect(credentialsUpdated) {
        Log.d("AppMenuActivity", "credentialsUpdated changed: $credentialsUpdated")
        withContext(Dispatchers.IO) {
            updateMenu(
                context,
                { color = it },
                { colorImage = it },
                { text = it },
                { textUserLevel = it },
                { textUserLevelDesc = it },
                { iconProfile = it }
            )
        }
    }

    // The Unit key makes getMenu run once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.getMenu()
    }

    val groups by viewModel.groups.collectAsState()
    val textMode by viewModel.textMode.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Passing true skips the half-expanded state, so the dialog's sheet opens fully expanded.
    val sheetState = rememberModalBottomSheetState(true)
    val scope = rememberCoroutineScope()
    var expanded by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = "Menú") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(imageVector = Icons.Filled.Close, contentDescription = "close")
                    }
                }
            )
        }
    ) { innerPadding ->
        if (viewModel.showNewFeatureDialog.collectAsState().value){
            Log.d("****", "entra a composicion de dialogo")
            // Shown while showNewFeatureDialog is true. Dismissing goes through dismissDialog,
            // which is expected to clear that flow so the dialog leaves composition.
            NewFeatureDialog(
                onDismiss = {viewModel.dismissDialog()},
                onOpenSettings = onOpenSettings,
                state = sheetState
            )
        }
        // innerPadding from the Scaffold keeps the content below the top app bar.
        Surface(
            modifier = Modifier.padding(innerPadding)
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = dimensionResource(id = R.dimen.activity_horizontal_margin))
            ) {
                Row(
                    modifier = Modifier
                        .padding(top = 28.dp)
                        .padding(bottom = 16.dp)
                        .padding(horizontal = dimensionResource(id = R.dimen.activity_horizontal_margin))
                ) {
                    // The arguments are passed by position, so their order must match the
                    // AccountSummary parameter list. The last lambda passes any URL the header
                    // emits to Utils.openAccountLink, together with the current context.
                    AccountSummary(
                        loading, text, color, textUserLevel, textUserLevelDesc,
                        iconProfile,
                        onOpenCierre,
                        { url ->
                            Utils.openAccountLink(context, url)
                        }
                    )
                    LocationMenuScreen()
                }
                // weight(1f) gives the list all the height the header and footer leave free, which
                // keeps the footer at the bottom of the Column.
                MenuList(
                    groups = groups,
                    textMode = textMode,
                    onMenuItemClick = onItemClick,
                    onFooterItemClick = { },
                    modifier = Modifier.weight(1f),
                    expansionsStates = menuExpansionsState
                )

                FooterMenuScreen(socialMedia, onSocialMediaClick)
            }
        }
    }
}

/**
 * Fills the account header from the stored config for the current user type,
 * or from the built-in defaults when no config is stored.
 */
private fun updateMenu(
    context: Context,
    onColor: (Int) -> Unit,
    onColorImage: (Int) -> Unit,
    onText: (String) -> Unit,
    onUserLevel: (String) -> Unit,
    onUserDesc: (String) -> Unit,
    onProfileIcon: (Int) -> Unit
) {
    // Credentials are read again on every call, so a login or logout is picked up when
    // credentialsUpdated flips.
    val userType = Cierre.getCredentials(context).userType
    // Builds the lookup key from the user type and whether noSubscriptor is non-empty. For
    // example, type 3 with a subscriber number gives "userType3-1", and type 3 without one gives
    // "userType3-0".
    val key = "userType${userType}-${if (Cierre.getCredentials(context).noSubscriptor != "") "1" else "0"}"
    val mDatabase = Utils.getDataManager(context)
    // Two-step lookup: the value stored under key is itself the name of a second config entry, and
    // that entry holds the header JSON.
    val k = mDatabase.getConfig(key)

    val json = mDatabase.getConfig(k)

    // A non-empty value is parsed as JSON. getString throws if a field is missing, and
    // Color.parseColor throws on a malformed color. Either exception leaves this function, so any
    // setter already called keeps its new value.
    if (json != "") {
        val jsonObject = JSONObject(json)
        onColor(Color.parseColor(jsonObject.getString("colorLblAcceso")))
        onColorImage(Color.parseColor(jsonObject.getString("colorImgCuentaUsuario")))
        onText(jsonObject.getString("lblCuentaUsuario"))
        onUserLevel(jsonObject.getString("lblTipoUsuario"))
        onUserDesc(jsonObject.getString("lblTipoAcceso"))
        // The key icon is set when "key" equals "1". Otherwise the account icon is set.
        if (jsonObject.optString("key") == "1") {
            onProfileIcon(R.drawable.ic_key_account)
        } else {
            onProfileIcon(R.drawable.ic_account_circle)
        }
    } else if (userType != 0) {
        // With no stored JSON and a known type, built-in resources decide the header: 1 is
        // subscribed, 3 is registered, and any other nonzero type gets the logged-out look.
        when (userType) {
            1 -> {
                onColor(ContextCompat.getColor(context, R.color.account_online))
                onColorImage(ContextCompat.getColor(context, R.color.account_online))
                onText(context.getString(R.string.mi_cuenta))
                onUserLevel(context.getString(R.string.user_level_subscribed))
                onUserDesc(context.getString(R.string.user_level_subscribed_desc))
                onProfileIcon(R.drawable.ic_account_circle)
            }

            3 -> {
                onColor(ContextCompat.getColor(context, R.color.account_registered))
                onColorImage(ContextCompat.getColor(context, R.color.account_registered))
                onText(context.getString(R.string.mi_cuenta))
                onUserLevel(context.getString(R.string.user_level_registered))
                onUserDesc(context.getString(R.string.user_level_registered_desc))
                onProfileIcon(R.drawable.ic_account_circle)
            }

            else -> {
                onColor(ContextCompat.getColor(context, R.color.account_offline))
                onColorImage(ContextCompat.getColor(context, R.color.account_offline))
                onText(context.getString(R.string.iniciar_sesion))
                onUserLevel(context.getString(R.string.user_level_no_account))
                onUserDesc(context.getString(R.string.user_level_no_account_desc))
                onProfileIcon(R.drawable.ic_key_account)
            }
        }
    } else {
        // User type 0 with no stored JSON gets the same logged-out defaults as the else branch
        // above.
        onColor(ContextCompat.getColor(context, R.color.account_offline))
        onColorImage(ContextCompat.getColor(context, R.color.account_offline))
        onText(context.getString(R.string.iniciar_sesion))
        onUserLevel(context.getString(R.string.user_level_no_account))
        onUserDesc(context.getString(R.string.user_level_no_account_desc))
        onProfileIcon(R.drawable.ic_key_account)
    }
}

/**
 * The preview body is empty, so the system-UI preview shows only the device frame.
 */
@Preview(showSystemUi = true)
@Composable
fun AppMenuScreenPreview() {
}
