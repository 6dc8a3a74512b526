package com.tallevel.noticiasplay.comentarios

import java.io.Serializable

/** One reader comment as the comments web service lists it. */
class Comentario : Serializable {
    var consecutivo: String? = null
    var comentario: String? = null
    var nombre: String? = null
    var tipoWSS: String? = null
}
