/*
 * Serializable holder for one social network, with int id and idIcon plus name, iconography and
 * url strings, kept as plain accessors without validation.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Red social de la aplicacion: id (1 a 4), nombre, icono y liga.
 */
public class RedSocial implements Serializable {
    /**
     * setId stores any int as given; nothing here limits it to a range.
     */
    private int id;
    private int idIcon;
    private String nombre;
    private String iconografia;
    private String url;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getIdIcon() { return idIcon; }
    public void setIdIcon(int idIcon) { this.idIcon = idIcon; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getIconografia() { return iconografia; }
    public void setIconografia(String iconografia) { this.iconografia = iconografia; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
