package com.tallevel.noticiasplay.comentarios

/** How many comments an article has and whether new ones may be written. */
class ComentariosCantidad {
    var totalComentarios: Int = 0
    var isAreaHabilitada: Boolean = false
}
