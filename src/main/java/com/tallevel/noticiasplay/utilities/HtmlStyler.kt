/*
 * Styles the tags that Html.fromHtml leaves alone in article text: <mark> becomes a highlighted
 * span. Html only calls a tag handler for tags it does not know and skips one at the very start
 * of the text, so callers put GLITCH_WORKAROUND_KEY (an unknown empty tag) before the first
 * <mark>. It wraps the context it is built from, so it can go where a context is expected.
 */
package com.tallevel.noticiasplay.utilities

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.BackgroundColorSpan
import org.xml.sax.XMLReader

class HtmlStyler(base: Context) : ContextWrapper(base), Html.TagHandler {

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (!tag.equals("mark", ignoreCase = true)) return
        if (opening) {
            output.setSpan(MarkStart(), output.length, output.length, Spannable.SPAN_MARK_MARK)
        } else {
            val start = output.getSpans(0, output.length, MarkStart::class.java).lastOrNull() ?: return
            val from = output.getSpanStart(start)
            output.removeSpan(start)
            if (from < output.length) {
                output.setSpan(BackgroundColorSpan(HIGHLIGHT), from, output.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private class MarkStart

    companion object {
        const val GLITCH_WORKAROUND_KEY = "<inject/>"
        private val HIGHLIGHT = Color.parseColor("#FFF59D")
    }
}
