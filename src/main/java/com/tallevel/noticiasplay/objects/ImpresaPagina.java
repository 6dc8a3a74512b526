/*
 * A plain holder for one print-edition page: its ids, page number, image and PDF URLs, and the
 * articles on it. ImpresaSeccion keeps these pages in its paginas list.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;
import java.util.List;

/**
 * Pagina de una seccion de la edicion impresa.
 */
public class ImpresaPagina implements Serializable {
    private String idPagina;
    private String idSeccion;
    private int numero;
    private String urlImagen;
    private String urlPdf;
    /**
     * Unlike ImpresaSeccion.paginas, this list starts null, so readers must allow for a page that
     * has no list set.
     */
    private List<ImpresaArticulo> articulos;

    public String getIdPagina() { return idPagina; }
    public void setIdPagina(String idPagina) { this.idPagina = idPagina; }
    public String getIdSeccion() { return idSeccion; }
    public void setIdSeccion(String idSeccion) { this.idSeccion = idSeccion; }
    public int getNumero() { return numero; }
    public void setNumero(int numero) { this.numero = numero; }
    public String getUrlImagen() { return urlImagen; }
    public void setUrlImagen(String urlImagen) { this.urlImagen = urlImagen; }
    public String getUrlPdf() { return urlPdf; }
    public void setUrlPdf(String urlPdf) { this.urlPdf = urlPdf; }
    public List<ImpresaArticulo> getArticulos() { return articulos; }
    public void setArticulos(List<ImpresaArticulo> articulos) { this.articulos = articulos; }
}
