/*
 * Serializable light record of a section, with an int id and several string fields for names, urls
 * and colors, plus ca and two type fields. It has plain accessors only and no logic, so unset
 * strings are null and ints 0. It shares names such as feedUrl, urlCanonica, description and ca
 * with Seccion, but nothing in this class links or copies between the two.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Vista ligera de una seccion para menus y paginadores.
 */
public class SeccionLite implements Serializable {
    private int id;
    private String name;
    private String description;
    private String feedUrl;
    private String headerBkgUrl;
    private String headerIconUrl;
    private String urlCanonica;
    /**
     * tipop is an int and tipo below is a String; they are separate fields, and setting one leaves
     * the other as it was.
     */
    private int tipop;
    private String textColor;
    private String thumbnail;
    private int ca;
    private String tipo;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getFeedUrl() { return feedUrl; }
    public void setFeedUrl(String feedUrl) { this.feedUrl = feedUrl; }
    public String getHeaderBkgUrl() { return headerBkgUrl; }
    public void setHeaderBkgUrl(String headerBkgUrl) { this.headerBkgUrl = headerBkgUrl; }
    public String getHeaderIconUrl() { return headerIconUrl; }
    public void setHeaderIconUrl(String headerIconUrl) { this.headerIconUrl = headerIconUrl; }
    public String getUrlCanonica() { return urlCanonica; }
    public void setUrlCanonica(String urlCanonica) { this.urlCanonica = urlCanonica; }
    public int getTipop() { return tipop; }
    public void setTipop(int tipop) { this.tipop = tipop; }
    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public int getCa() { return ca; }
    public void setCa(int ca) { this.ca = ca; }
    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }
}
