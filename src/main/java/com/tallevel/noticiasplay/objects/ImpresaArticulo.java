/*
 * A plain holder for one print-edition article: its ids, text fields and image URL, all strings
 * and all null until set. ImpresaPagina lists these in its articulos, and idPagina holds the page
 * id as a string.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Articulo de una pagina de la edicion impresa.
 */
public class ImpresaArticulo implements Serializable {
    private String idArticulo;
    private String idPagina;
    private String titulo;
    private String resumen;
    private String texto;
    private String autor;
    private String urlImagen;
    /**
     * Action.perform shares titulo with this value as the link. When this value is null, only the
     * title goes into the shared text.
     */
    private String tipowss;

    public String getIdArticulo() { return idArticulo; }
    public void setIdArticulo(String idArticulo) { this.idArticulo = idArticulo; }
    public String getIdPagina() { return idPagina; }
    public void setIdPagina(String idPagina) { this.idPagina = idPagina; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getResumen() { return resumen; }
    public void setResumen(String resumen) { this.resumen = resumen; }
    public String getTexto() { return texto; }
    public void setTexto(String texto) { this.texto = texto; }
    public String getAutor() { return autor; }
    public void setAutor(String autor) { this.autor = autor; }
    public String getUrlImagen() { return urlImagen; }
    public void setUrlImagen(String urlImagen) { this.urlImagen = urlImagen; }
    public String getTipowss() { return tipowss; }
    public void setTipowss(String tipowss) { this.tipowss = tipowss; }
}
