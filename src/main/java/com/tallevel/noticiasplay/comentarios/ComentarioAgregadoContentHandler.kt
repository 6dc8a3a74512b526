package com.tallevel.noticiasplay.comentarios

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/** Fills a ComentariosAgregar from the XML reply to a posted comment. */
class ComentarioAgregadoContentHandler(private val agregar: ComentariosAgregar) : DefaultHandler() {
    private val text = StringBuilder()

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        text.setLength(0)
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        text.append(ch, start, length)
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {
        val value = text.toString().trim()
        when (localName?.ifEmpty { qName } ?: qName) {
            "estatus" -> agregar.estatus = value
            // "0" means the comment was neither vetoed nor held for bad words.
            "vetado" -> agregar.vetado = value.takeIf { it != "0" } ?: ""
            "palabrotas" -> agregar.palabrotas = value.takeIf { it != "0" } ?: ""
        }
    }
}
