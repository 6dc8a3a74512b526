/*
 * Reads the stored Config.CX_SITEGROUP_ID value through the data manager; requireContext throws if
 * the fragment is detached.
 */
package com.tallevel.noticiasplay.portadas.ui

import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils

suspend fun PortadaFragment.loadSiteGroupId(): String {
    return Utils.getDataManager(requireContext()).getConfig(Config.CX_SITEGROUP_ID)
}
