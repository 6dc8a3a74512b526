package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Pleca que abre una aplicacion externa (pack) o una liga (url) en las secciones listadas.
 */
public class PlecaCineguia implements Serializable {
    private String url;
    private String pack;
    private String imagen;
    private String secciones;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPack() { return pack; }
    public void setPack(String pack) { this.pack = pack; }
    public String getImagen() { return imagen; }
    public void setImagen(String imagen) { this.imagen = imagen; }
    public String getSecciones() { return secciones; }
    public void setSecciones(String secciones) { this.secciones = secciones; }
}
