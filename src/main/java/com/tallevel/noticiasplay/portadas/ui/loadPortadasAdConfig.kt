/*
 * Reads the ad config stored under Config.AD_PORTADAS from the database; the result may be null.
 */
package com.tallevel.noticiasplay.portadas.ui

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.utilities.Config

suspend fun loadPortadasAdConfig(dbm: DataBaseManager): AdConfig? {
    return dbm.getAdConfig(Config.AD_PORTADAS)
}
