/*
 * Reads the stored Config.CX_USERNAME value through the data manager; requireContext throws if the
 * fragment is detached.
 */
package com.tallevel.noticiasplay.portadas.ui

import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils

suspend fun PortadaFragment.loadUsername(): String {
    return Utils.getDataManager(requireContext()).getConfig(Config.CX_USERNAME)
}
