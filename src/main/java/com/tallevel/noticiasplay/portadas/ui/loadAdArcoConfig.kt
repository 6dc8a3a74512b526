/*
 * Fetches an ad config from the database by passing the feed config and 0 to getAdConfig.
 */
package com.tallevel.noticiasplay.portadas.ui

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.noticiasplay.database.DataBaseManager

suspend fun loadAdArcoConfig(dbm: DataBaseManager, feedConfig: AdConfig?): AdConfig? {
    return dbm.getAdConfig(feedConfig, 0)
}
