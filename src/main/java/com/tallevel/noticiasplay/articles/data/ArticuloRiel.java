package com.tallevel.noticiasplay.articles.data;

import java.util.List;

/**
 * Riel (tipo 6): lista horizontal de articulos, o un widget de recomendaciones (widgetId).
 */
public class ArticuloRiel extends ArticuloBase {
    private List<ArticuloBase> childs;
    private String cannonicalUrl;

    public ArticuloRiel() {
        super(6);
    }

    public List<ArticuloBase> getChilds() { return childs; }
    public void setChilds(List<ArticuloBase> childs) { this.childs = childs; }
    public String getCannonicalUrl() { return cannonicalUrl; }
    public void setCannonicalUrl(String cannonicalUrl) { this.cannonicalUrl = cannonicalUrl; }
}
