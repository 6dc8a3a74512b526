/*
 * Stands in for an article known only by its urlArticulo, as tipo 1, until the full article is
 * stored in articulo. ArticuloRel and ArticuloPersonalize extend it and inherit the tipo, because
 * neither declares a constructor.
 */
package com.tallevel.noticiasplay.articles.data;

import com.tallevel.noticiasplay.R;

/**
 * Articulo del que solo se conoce su liga (urlArticulo); el detalle lo descarga y lo guarda en articulo.
 */
public class ArticuloParcial extends ArticuloBase {
    private ArticuloBase articulo;
    private String urlArticulo;
    private boolean save;
    private String is3idfp;
    private String is3fechapub;

    public ArticuloParcial() {
        super(1);
    }

    /**
     * Delegates to the stored article once it is set, so a stored ArticuloOpinion gives the
     * opinion layout; until then the partial layout is used.
     */
    @Override
    public int getLayoutId() { return articulo != null ? articulo.getLayoutId() : R.layout.fragment_detail_partial; }

    public ArticuloBase getArticulo() { return articulo; }
    public void setArticulo(ArticuloBase articulo) { this.articulo = articulo; }
    public String getUrlArticulo() { return urlArticulo; }
    public void setUrlArticulo(String urlArticulo) { this.urlArticulo = urlArticulo; }
    public boolean getSave() { return save; }
    public void setSave(boolean save) { this.save = save; }
    public String getIs3idfp() { return is3idfp; }
    public void setIs3idfp(String is3idfp) { this.is3idfp = is3idfp; }
    public String getIs3fechapub() { return is3fechapub; }
    public void setIs3fechapub(String is3fechapub) { this.is3fechapub = is3fechapub; }
}
