/*
 * A plain Serializable holder for a video programme's ids, feed URL and name. Header keeps one in
 * its grVideo field, so a GrVideo is serialized along with its Header.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Programa de video (canal, programa, categoria y feed) al que pertenece un articulo o video.
 */
public class GrVideo implements Serializable {
    private String feedUrl;
    private int idPrograma;
    private int idCategoriaPrograma;
    private int idCanal;
    private String nombre;

    /**
     * Leaves every id at 0 and both strings null until they are set.
     */
    public GrVideo() {
    }

    /**
     * Sets only the programme, the programme category and the feed; idCanal stays 0 and nombre
     * stays null.
     */
    public GrVideo(int idPrograma, int idCategoriaPrograma, String feedUrl) {
        this.idPrograma = idPrograma;
        this.idCategoriaPrograma = idCategoriaPrograma;
        this.feedUrl = feedUrl;
    }

    public String getFeedUrl() { return feedUrl; }
    public void setFeedUrl(String feedUrl) { this.feedUrl = feedUrl; }
    public int getIdPrograma() { return idPrograma; }
    public void setIdPrograma(int idPrograma) { this.idPrograma = idPrograma; }
    public int getIdCategoriaPrograma() { return idCategoriaPrograma; }
    public void setIdCategoriaPrograma(int idCategoriaPrograma) { this.idCategoriaPrograma = idCategoriaPrograma; }
    public int getIdCanal() { return idCanal; }
    public void setIdCanal(int idCanal) { this.idCanal = idCanal; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
}
