/*
 * Holds one entry of the right-hand menu as plain mutable properties with no logic. Each getter
 * returns its field and each setter stores the value unchanged. Nothing is validated, so unset
 * strings read null, ints read 0 and the two flags read false. The item can be serialized with
 * every field except the icon drawable.
 */
package com.tallevel.noticiasplay.objects;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Elemento del menu derecho (utilerias): titulo, tipo de contenido y su icono.
 */
public class ItemMenuDerecho implements Serializable {
    private String titulo;
    private String contenido;
    private int tipo;
    private int idIcon;
    private String urlIcono;
    private String localFile;
    private String expModuleId;
    private boolean expOpenByDef;
    private boolean libre;

    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getContenido() { return contenido; }
    public void setContenido(String contenido) { this.contenido = contenido; }
    public int getTipo() { return tipo; }
    public void setTipo(int tipo) { this.tipo = tipo; }
    public int getIdIcon() { return idIcon; }
    public void setIdIcon(int idIcon) { this.idIcon = idIcon; }
    public String getUrlIcono() { return urlIcono; }
    public void setUrlIcono(String urlIcono) { this.urlIcono = urlIcono; }
    public String getLocalFile() { return localFile; }
    public void setLocalFile(String localFile) { this.localFile = localFile; }
    public String getExpModuleId() { return expModuleId; }
    public void setExpModuleId(String expModuleId) { this.expModuleId = expModuleId; }
    public boolean getExpOpenByDef() { return expOpenByDef; }
    public void setExpOpenByDef(boolean expOpenByDef) { this.expOpenByDef = expOpenByDef; }
    public boolean isLibre() { return libre; }
    public void setLibre(boolean libre) { this.libre = libre; }

    /**
     * Transient, so serialization drops it. A deserialized item returns null from getIconDrawable
     * until setIconDrawable is called again, while idIcon and urlIcono are kept.
     */
    private transient Drawable iconDrawable;

    public Drawable getIconDrawable() { return iconDrawable; }
    public void setIconDrawable(Drawable iconDrawable) { this.iconDrawable = iconDrawable; }
}
