/*
 * One search hit, with the fields every kind shares. The subclasses add the fields of their kind;
 * tipoElementoCMS says which screen opens it.
 */
package com.tallevel.noticiasplay.search.data

import com.tallevel.grdroid.media.MediaVideo
import com.tallevel.noticiasplay.objects.IncludeRS

/**
 * BusquedaParser builds this base class only when tipoElementoCMS matches no subclass. For every
 * kind it fills these shared fields after building the subclass.
 */
open class BusquedaResultados {
    var tipowss: String? = null
    var tituloDetalle: String? = null
    var titulo: String? = null
    var resumen: String? = null
    var seccion: String? = null
    var fechaPublicacion: String? = null
    var urlCanonica: String? = null
    /**
     * This and the other Int fields are 0 when the reply lacks the key, because the parser reads
     * them with optInt.
     */
    var cxSiteIndex = 0
    /**
     * Read from the JSON key "libre". It is false when the key is missing.
     */
    var isLibre = false
    var libreReg = 0
    var idSistema: String? = null
    var luceneId: String? = null
    /**
     * BusquedaParser picks the subclass from this value.
     */
    var tipoElementoCMS = 0
    var tipoElementoBusqueda = 0
    var idProducto = 0
    var infostatsFechapub: String? = null
    var infostatsIdfp: String? = null
    var resourceURL: String? = null
}

/**
 * Built for promo and grafico elements, and for tiempo real elements that are not printed.
 */
class BusquedaResultadosTiempoReal : BusquedaResultados() {
    var urlImagen: String? = null
    var texto: String? = null
    var autor: String? = null
    var it: String? = null
    var ciudad: String? = null
    var includeRS: List<IncludeRS>? = null
    var urlMedia: String? = null
}

/**
 * Built only for tipoElementoCMS 0xC when tipoElementoBusqueda equals 1.
 */
class BusquedaResultadosImpreso : BusquedaResultados() {
    var urlImagen: String? = null
    var texto: String? = null
    var autor: String? = null
    var it: String? = null
}

class BusquedaResultadosOpinion : BusquedaResultados() {
    var texto: String? = null
    var autor: String? = null
    var origen: String? = null
    var urlImagen: String? = null
}

/**
 * Built for carton, foto, fotos and fotocrop elements.
 */
class BusquedaResultadosFotogaleria : BusquedaResultados() {
    var urlImagen: String? = null
    /**
     * As parsed, this holds no nulls: entries that are not objects are dropped, and a missing
     * "fotos" array gives an empty list.
     */
    var fotos: List<FotoBusqueda?>? = null

    class FotoBusqueda {
        var urlMedia: String? = null
        var titulo: String? = null
        var it: String? = null
        var tipoWSS: String? = null
    }
}

class BusquedaResultadosVideo : BusquedaResultados() {
    var urlImagen: String? = null
    var video: MediaVideo? = null
}
