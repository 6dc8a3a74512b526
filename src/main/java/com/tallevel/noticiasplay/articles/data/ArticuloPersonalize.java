/*
 * Carries a personalized recommendation slot: fillArticle fills its url, clickUrl, urlArticulo and
 * widgetId, while cxense is typed Object and set only through its setter, so readers must cast it.
 */
package com.tallevel.noticiasplay.articles.data;


/**
 * Espacio de recomendacion personalizada; cxense guarda el contenedor del widget.
 */
public class ArticuloPersonalize extends ArticuloParcial {
    private String url;
    private String clickUrl;
    private Object cxense;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getClickUrl() { return clickUrl; }
    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }
    public Object getCxense() { return cxense; }
    public void setCxense(Object cxense) { this.cxense = cxense; }
}
