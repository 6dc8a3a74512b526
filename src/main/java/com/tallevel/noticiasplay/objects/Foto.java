/*
 * Holds one photo's image URL and its text fields; each field stays null until its setter runs.
 */
package com.tallevel.noticiasplay.objects;

/**
 * Foto de una galeria o del prime de un articulo.
 */
public class Foto extends MediaElement {
    private String imageUrl;
    private String pie;
    private String tipowss;
    private String it;

    /**
     * Passes TYPE_FOTO to MediaElement's constructor, so every Foto carries that media type from
     * creation.
     */
    public Foto() {
        super(TYPE_FOTO);
    }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getPie() { return pie; }
    public void setPie(String pie) { this.pie = pie; }
    public String getTipowss() { return tipowss; }
    public void setTipowss(String tipowss) { this.tipowss = tipowss; }
    public String getIt() { return it; }
    public void setIt(String it) { this.it = it; }
}
