/*
 * Holds one embedded HTML block with its dominio and two int places, index and position, both 0
 * until set. It implements the imported Indexable interface and also Serializable.
 */
package com.tallevel.noticiasplay.objects;

import com.tallevel.grdroid.objects.Indexable;

import java.io.Serializable;

/**
 * Include (html embebido de red social) dentro del texto de un articulo.
 */
public class IncludeRS implements Indexable, Serializable {
    private int index;
    private int position;
    /**
     * Kept as raw HTML text; nothing here parses or checks it.
     */
    private String html;
    private String dominio;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getHtml() { return html; }
    public void setHtml(String html) { this.html = html; }
    public String getDominio() { return dominio; }
    public void setDominio(String dominio) { this.dominio = dominio; }
}
