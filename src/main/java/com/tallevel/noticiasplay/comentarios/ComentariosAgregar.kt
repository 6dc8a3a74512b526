package com.tallevel.noticiasplay.comentarios

/** The answer to posting a comment: estatus "1" when stored, vetado and palabrotas otherwise. */
class ComentariosAgregar {
    var estatus: String? = null
    var vetado: String = ""
    var palabrotas: String = ""
}
