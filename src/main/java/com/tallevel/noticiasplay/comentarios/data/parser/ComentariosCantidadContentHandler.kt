/*
 * Fills the given ComentariosCantidad during a SAX parse. Each start tag clears the text buffer
 * and characters appends to it; each end tag trims the buffer and stores it if the tag is
 * totalComentarios or areaHabilitada.
 */
package com.tallevel.noticiasplay.comentarios.data.parser

import com.tallevel.noticiasplay.comentarios.ComentariosCantidad
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/** Fills a ComentariosCantidad from the comment-count XML. */
class ComentariosCantidadContentHandler(private val cantidad: ComentariosCantidad) : DefaultHandler() {
    private val text = StringBuilder()

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        text.setLength(0)
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        text.append(ch, start, length)
    }

    /**
     * Matching uses the local name, or the qualified name when the local one is empty or null. A
     * non-numeric count becomes 0, and only "true" in any letter case or "1" enables the area.
     */
    override fun endElement(uri: String?, localName: String?, qName: String?) {
        val value = text.toString().trim()
        when (localName?.ifEmpty { qName } ?: qName) {
            "totalComentarios" -> cantidad.totalComentarios = value.toIntOrNull() ?: 0
            "areaHabilitada" -> cantidad.isAreaHabilitada = value.equals("true", true) || value == "1"
        }
    }
}
