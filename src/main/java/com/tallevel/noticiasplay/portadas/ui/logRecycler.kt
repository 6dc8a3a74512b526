/*
 * Writes the fragment's mRecycler to the debug log under its tag.
 */
package com.tallevel.noticiasplay.portadas.ui

import com.tallevel.grdroid.log.Log

suspend fun PortadaFragment.logRecycler() {
    Log.d(PortadaFragment.TAG, "$mRecycler dentro de la corroutine")
}
