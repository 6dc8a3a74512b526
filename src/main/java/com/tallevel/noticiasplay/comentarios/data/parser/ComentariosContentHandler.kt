/*
 * Builds Comentario objects during a SAX parse. A Comentario start tag opens a new object in
 * current, and end tags of its fields copy the trimmed text into it. The closing Comentario tag
 * appends it to the caller's list and clears current.
 */
package com.tallevel.noticiasplay.comentarios.data.parser

import com.tallevel.noticiasplay.comentarios.Comentario
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/** Adds one Comentario to the given list for every Comentario element of the comments XML. */
class ComentariosContentHandler(private val comentarios: MutableList<Comentario>) : DefaultHandler() {
    private val text = StringBuilder()
    private var current: Comentario? = null

    /**
     * The buffer is cleared on every start tag, so a field's value is only the text after its own
     * opening tag.
     */
    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        text.setLength(0)
        if ((localName?.ifEmpty { qName } ?: qName) == "Comentario") current = Comentario()
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        text.append(ch, start, length)
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {
        // End tags outside a Comentario element are ignored, since current is null there.
        val c = current ?: return
        val value = text.toString().trim()
        when (localName?.ifEmpty { qName } ?: qName) {
            "consecutivo" -> c.consecutivo = value
            "comentario" -> c.comentario = value
            "nombre" -> c.nombre = value
            "tipoWSS" -> c.tipoWSS = value
            "Comentario" -> {
                comentarios.add(c)
                current = null
            }
        }
    }
}
