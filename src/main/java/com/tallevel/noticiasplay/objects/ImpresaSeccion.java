/*
 * A plain holder for one print-edition section: its ids, name, publication date, cover image URL,
 * a libre flag, an orden value and its pages. The date stays a raw String, and nothing here parses
 * it or sorts by orden.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Seccion de la edicion impresa de una fecha, con sus paginas.
 */
public class ImpresaSeccion implements Serializable {
    private String idSeccion;
    private int idPublicacion;
    private String nombre;
    private String fechaPublicacion;
    private String urlImgPortada;
    /**
     * A boolean that stays false until setLibre runs.
     */
    private boolean libre;
    private int orden;
    /**
     * Starts as an empty ArrayList, so getPaginas returns an empty list before any set. setPaginas
     * replaces the list itself, and can set it to null.
     */
    private List<ImpresaPagina> paginas = new ArrayList<>();

    public String getIdSeccion() { return idSeccion; }
    public void setIdSeccion(String idSeccion) { this.idSeccion = idSeccion; }
    public int getIdPublicacion() { return idPublicacion; }
    public void setIdPublicacion(int idPublicacion) { this.idPublicacion = idPublicacion; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getFechaPublicacion() { return fechaPublicacion; }
    public void setFechaPublicacion(String fechaPublicacion) { this.fechaPublicacion = fechaPublicacion; }
    public String getUrlImgPortada() { return urlImgPortada; }
    public void setUrlImgPortada(String urlImgPortada) { this.urlImgPortada = urlImgPortada; }
    public boolean isLibre() { return libre; }
    public void setLibre(boolean libre) { this.libre = libre; }
    public int getOrden() { return orden; }
    public void setOrden(int orden) { this.orden = orden; }
    public List<ImpresaPagina> getPaginas() { return paginas; }
    public void setPaginas(List<ImpresaPagina> paginas) { this.paginas = paginas; }
}
