/*
 * A plain holder for one menu category, read through getters and setters. getType and getId both
 * derive from idComp, so setting idComp alone sets both. Because it is Serializable, it serializes
 * only if both lists and their elements do too.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;
import java.util.List;

/**
 * Categoria del menu de secciones. idComp combina tipo e id: tipo * 1000 + id.
 */
public class CategoriaSeccion implements Serializable {
    /**
     * For example, idComp 2015 gives type 2 and id 15. An id of 1000 or more spills into the type,
     * because the split is plain integer division.
     */
    private int idComp;
    private String nombre;
    private String feedUrl;
    private int orden;
    private List<Seccion> lstSecciones;
    private List<SeccionLite> lstSeccionesLite;

    public int getIdComp() { return idComp; }
    public void setIdComp(int idComp) { this.idComp = idComp; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getFeedUrl() { return feedUrl; }
    public void setFeedUrl(String feedUrl) { this.feedUrl = feedUrl; }
    public int getOrden() { return orden; }
    public void setOrden(int orden) { this.orden = orden; }
    public List<Seccion> getLstSecciones() { return lstSecciones; }
    public void setLstSecciones(List<Seccion> lstSecciones) { this.lstSecciones = lstSecciones; }
    public List<SeccionLite> getLstSeccionesLite() { return lstSeccionesLite; }
    public void setLstSeccionesLite(List<SeccionLite> lstSeccionesLite) { this.lstSeccionesLite = lstSeccionesLite; }

    /** Tipo de menu: idComp / 1000. */
    public int getType() { return idComp / 1000; }

    /** Id dentro del tipo: idComp % 1000. */
    public int getId() { return idComp % 1000; }
}
