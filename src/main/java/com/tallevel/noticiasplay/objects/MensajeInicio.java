/*
 * Serializable holder for a start-up message: an int id plus title, text and url strings, read and
 * written only through accessors, with no checks, so unset strings stay null and the id 0.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Mensaje que se muestra al iniciar la aplicacion.
 */
public class MensajeInicio implements Serializable {
    private int id;
    private String titulo;
    private String texto;
    private String url;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getTexto() { return texto; }
    public void setTexto(String texto) { this.texto = texto; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
