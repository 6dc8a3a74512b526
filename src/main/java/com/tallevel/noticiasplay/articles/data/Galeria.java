/*
 * Holds a photo gallery as tipo 3; a call with no photos stores an empty array, and fillArticle
 * replaces that array from "fotos" when the key is present.
 */
package com.tallevel.noticiasplay.articles.data;

import com.tallevel.noticiasplay.objects.Foto;

/**
 * Galeria de fotos (tipo 3).
 */
public class Galeria extends ArticuloBase {
    private Foto[] fotos;

    public Galeria(Foto... fotos) {
        super(3);
        this.fotos = fotos;
    }

    public Foto[] getFotos() { return fotos; }
    public void setFotos(Foto[] fotos) { this.fotos = fotos; }
}
