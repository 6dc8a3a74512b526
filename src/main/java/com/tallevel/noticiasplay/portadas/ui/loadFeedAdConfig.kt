/*
 * Resolves the Config.AD_EMEGERGENTE config through the fragment, then fetches the matching
 * database ad config, passing 0.
 */
package com.tallevel.noticiasplay.portadas.ui

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.utilities.Config

suspend fun PortadaFragment.loadFeedAdConfig(dbm: DataBaseManager): AdConfig? {
    return dbm.getAdConfig(getAdConfigFromAdConfig(Config.AD_EMEGERGENTE), 0)
}
