package com.tallevel.noticiasplay.articles.data;

import com.tallevel.noticiasplay.objects.HubInfo;


/**
 * Espacio vacio (tipo 100) de una portada, con alto y color; ocupa una fila entera de la reticula.
 */
public class ArticuloAir extends ArticuloBase {
    private int height;
    private int color;

    public ArticuloAir() {
        super(100);
        HubInfo hub = new HubInfo();
        hub.setStyleId(1);
        hub.setAllSizes(5);
        setHubInfo(hub);
    }

    public ArticuloAir(int height, int color) {
        this();
        this.height = height;
        this.color = color;
    }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
}
