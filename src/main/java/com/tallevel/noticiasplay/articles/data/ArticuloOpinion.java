/*
 * Holds an opinion column as tipo 8 and makes the detail screen use the opinion layout.
 * fillArticle reads it with the same keys as an Articulo plus feedUrl and idEditorialista, filling
 * its text, audio, media, includes, ads and related lists. The list fields stay null when their
 * JSON arrays are absent.
 */
package com.tallevel.noticiasplay.articles.data;

import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.noticiasplay.objects.IncludeRS;
import com.tallevel.noticiasplay.objects.MediaElement;

import java.util.Arrays;
import java.util.List;

/**
 * Columna de opinion (tipo 8): como Articulo, con la liga a la portada del autor (feedUrl).
 */
public class ArticuloOpinion extends ArticuloBase {
    private int idPlaza;
    private int tipoElemento;
    private String ciudad;
    private String texto;
    private String mp3Url;
    private String mp3SharePath;
    private String tituloRiel;
    /**
     * Media shown with the column, built by parsePrime from the "prime" array as Foto, VideoLight
     * or other MediaElement instances.
     */
    private List<MediaElement> prime;
    private List<IncludeRS> lstIncludeRS;
    /**
     * The column's own ad slots from its "ads" key, kept apart from the front page's ad list.
     */
    private List<AdConfig> lstAnuncios;
    /**
     * Filled from "relacionados"; each entry is an ArticuloRel built directly, with urlCanonica
     * copied from its urlNota.
     */
    private ArticuloRel[] articulosRelacionados;
    /**
     * A second, independent list from "relacionados2", read the same way.
     */
    private ArticuloRel[] articulosRelacionados2;
    /**
     * Read from the column's "feedUrl" key; the Articulo branch of fillArticle does not read this
     * key.
     */
    private String feedUrl;
    private String idEditorialista;

    public ArticuloOpinion() {
        super(8);
    }

    /**
     * Overrides the base layout so the opinion detail fragment is used; an ArticuloParcial holding
     * this column returns the same id.
     */
    @Override
    public int getLayoutId() { return com.tallevel.noticiasplay.R.layout.fragment_detail_opinion; }

    public int getIdPlaza() { return idPlaza; }
    public void setIdPlaza(int idPlaza) { this.idPlaza = idPlaza; }
    public int getTipoElemento() { return tipoElemento; }
    public void setTipoElemento(int tipoElemento) { this.tipoElemento = tipoElemento; }
    public String getCiudad() { return ciudad; }
    public void setCiudad(String ciudad) { this.ciudad = ciudad; }
    public String getTexto() { return texto; }
    public void setTexto(String texto) { this.texto = texto; }
    public String getMp3Url() { return mp3Url; }
    public void setMp3Url(String mp3Url) { this.mp3Url = mp3Url; }
    public String getMp3SharePath() { return mp3SharePath; }
    public void setMp3SharePath(String mp3SharePath) { this.mp3SharePath = mp3SharePath; }
    public String getTituloRiel() { return tituloRiel; }
    public void setTituloRiel(String tituloRiel) { this.tituloRiel = tituloRiel; }
    public List<MediaElement> getPrime() { return prime; }
    public void setPrime(List<MediaElement> prime) { this.prime = prime; }
    public List<IncludeRS> getLstIncludeRS() { return lstIncludeRS; }
    public void setLstIncludeRS(List<IncludeRS> lstIncludeRS) { this.lstIncludeRS = lstIncludeRS; }
    public List<AdConfig> getLstAnuncios() { return lstAnuncios; }
    public void setLstAnuncios(List<AdConfig> lstAnuncios) { this.lstAnuncios = lstAnuncios; }
    public ArticuloRel[] getArticulosRelacionados() { return articulosRelacionados; }
    public void setArticulosRelacionados(ArticuloRel[] articulosRelacionados) { this.articulosRelacionados = articulosRelacionados; }
    public ArticuloRel[] getArticulosRelacionados2() { return articulosRelacionados2; }
    public void setArticulosRelacionados2(ArticuloRel[] articulosRelacionados2) { this.articulosRelacionados2 = articulosRelacionados2; }
    public String getFeedUrl() { return feedUrl; }
    public void setFeedUrl(String feedUrl) { this.feedUrl = feedUrl; }
    public String getIdEditorialista() { return idEditorialista; }
    public void setIdEditorialista(String idEditorialista) { this.idEditorialista = idEditorialista; }
}
