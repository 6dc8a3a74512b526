/*
 * Builds the section header row that a front page's list shows as tipo 9, either from a Header
 * read out of the feed or field by field by the parser. The no-argument constructor gives it a
 * HubInfo with styleId 10, and fillArticle later replaces that hub with the parsed one.
 */
package com.tallevel.noticiasplay.articles.data;

import com.tallevel.noticiasplay.objects.HubInfo;

import com.tallevel.noticiasplay.objects.Header;

/**
 * Encabezado de seccion (tipo 9) dentro de la lista de una portada.
 */
public class ArticuloHeader extends ArticuloBase {
    private String headerUrl;
    private String logoUrl;
    private String name;
    private String description;

    public ArticuloHeader() {
        super(9);
        HubInfo hub = new HubInfo();
        hub.setStyleId(10);
        setHubInfo(hub);
    }

    public ArticuloHeader(Header header) {
        this();
        if (header != null) {
            // The header image comes from the Header's background URL, not from its headerUrl.
            headerUrl = header.getBkgUrl();
            logoUrl = header.getLogoUrl();
            name = header.getName();
            description = header.getDescription();
            setUrlCanonica(header.getUrlCanonica());
            setGrVideo(header.getGrVideo());
        }
    }

    public String getHeaderUrl() { return headerUrl; }
    public void setHeaderUrl(String headerUrl) { this.headerUrl = headerUrl; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
