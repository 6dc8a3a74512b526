/*
 * Serializable holder for one tutorial step: an int id with title and text strings, set and read
 * through plain accessors without checks.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Paso del tutorial de la aplicacion.
 */
public class Tutorial implements Serializable {
    private int id;
    private String titulo;
    private String texto;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getTexto() { return texto; }
    public void setTexto(String texto) { this.texto = texto; }
}
