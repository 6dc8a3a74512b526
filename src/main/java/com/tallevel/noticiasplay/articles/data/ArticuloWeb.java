/*
 * Holds web content as tipo 7; fillArticle reads its clickUrl, the address it opens.
 */
package com.tallevel.noticiasplay.articles.data;


/**
 * Contenido web (tipo 7) que abre clickUrl.
 */
public class ArticuloWeb extends ArticuloBase {
    private String clickUrl;

    public ArticuloWeb() {
        super(7);
    }

    public String getClickUrl() { return clickUrl; }
    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }
}
