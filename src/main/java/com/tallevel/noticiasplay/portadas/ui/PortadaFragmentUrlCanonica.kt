/*
 * Returns the canonical URL the data manager holds for idPortada.
 */
package com.tallevel.noticiasplay.portadas.ui

import com.tallevel.noticiasplay.utilities.Utils

internal fun PortadaFragment.loadUrlCanonica(): String =
    Utils.getDataManager(requireContext()).getUrlCanonica(idPortada)
