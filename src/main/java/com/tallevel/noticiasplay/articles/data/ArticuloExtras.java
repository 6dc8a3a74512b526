package com.tallevel.noticiasplay.articles.data;

import com.tallevel.grdroid.objects.Indexable;

import java.io.Serializable;
import java.util.List;

/**
 * Riel de articulos extra que se inserta en el texto de un articulo, en la posicion index.
 */
public class ArticuloExtras implements Indexable, Serializable {
    private int index;
    private int position;
    private List<ArticuloBase> lstExtras;

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public List<ArticuloBase> getLstExtras() { return lstExtras; }
    public void setLstExtras(List<ArticuloBase> lstExtras) { this.lstExtras = lstExtras; }
}
