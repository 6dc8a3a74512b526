/*
 * Holds a related-note entry of an article, tipo 1 through ArticuloParcial. parseRelacionados
 * builds it directly, not through createArticle, and sets urlCanonica from urlNota; urlArticulo,
 * is3idfp and is3fechapub use the inherited fields.
 */
package com.tallevel.noticiasplay.articles.data;


/**
 * Nota relacionada de un articulo; se abre como articulo parcial.
 */
public class ArticuloRel extends ArticuloParcial {
    private String urlNota;
    private String horaPub;
    private String mp3Url;
    private String mp3SharePath;

    public String getUrlNota() { return urlNota; }
    public void setUrlNota(String urlNota) { this.urlNota = urlNota; }
    public String getHoraPub() { return horaPub; }
    public void setHoraPub(String horaPub) { this.horaPub = horaPub; }
    public String getMp3Url() { return mp3Url; }
    public void setMp3Url(String mp3Url) { this.mp3Url = mp3Url; }
    public String getMp3SharePath() { return mp3SharePath; }
    public void setMp3SharePath(String mp3SharePath) { this.mp3SharePath = mp3SharePath; }
}
