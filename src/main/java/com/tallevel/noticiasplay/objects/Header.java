/*
 * A plain holder for a section's name, description, image URLs, canonical URL and style text, plus
 * programme data in grVideo. Every field is null until its setter runs, and style is kept as a raw
 * String that nothing here parses.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Encabezado de una seccion tal como viene en su feed.
 */
public class Header implements Serializable {
    private String name;
    private String description;
    private String bkgUrl;
    private String logoUrl;
    private String headerUrl;
    private String urlCanonica;
    private String style;
    /**
     * Null until setGrVideo runs. Since GrVideo is also Serializable, a Header serializes together
     * with it.
     */
    private GrVideo grVideo;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getBkgUrl() { return bkgUrl; }
    public void setBkgUrl(String bkgUrl) { this.bkgUrl = bkgUrl; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getHeaderUrl() { return headerUrl; }
    public void setHeaderUrl(String headerUrl) { this.headerUrl = headerUrl; }
    public String getUrlCanonica() { return urlCanonica; }
    public void setUrlCanonica(String urlCanonica) { this.urlCanonica = urlCanonica; }
    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    public GrVideo getGrVideo() { return grVideo; }
    public void setGrVideo(GrVideo grVideo) { this.grVideo = grVideo; }
}
