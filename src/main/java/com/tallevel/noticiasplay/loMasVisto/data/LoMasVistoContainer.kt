/*
 * Holds what the most viewed and latest screens need; MyApplicationContext builds the default one
 * once and the view model's factory reads it from there.
 */
package com.tallevel.noticiasplay.loMasVisto.data

import android.content.Context

interface LoMasVistoContainer {
    val loMasVistoRepository: LoMasVistoRepository
}

class DefaultLoMasVistoContainer(private val context: Context) : LoMasVistoContainer {

    override val loMasVistoRepository: LoMasVistoRepository by lazy {
        NetworkLoMasVistoRepository(context)
    }
}
