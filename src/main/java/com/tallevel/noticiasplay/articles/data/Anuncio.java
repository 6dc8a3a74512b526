/*
 * Holds the settings of one ad slot on a front page. It fixes tipo at 5, which is the code
 * createArticle maps to this class. Every field is a plain property with no checks, and only
 * arrNexusIndex has a non-null default.
 */
package com.tallevel.noticiasplay.articles.data;

import com.tallevel.grdroid.ads.AdConfig;

/**
 * Espacio de anuncio (tipo 5) dentro de una portada.
 */
public class Anuncio extends ArticuloBase {
    private String url;
    private boolean promo;
    private boolean addData;
    private int adBrowseOut;
    private boolean adShowAlways;
    private int adType;
    /**
     * Starts as an empty array, so an ad that never gets a value reads length 0 rather than null.
     * The setter can still store null.
     */
    private String[] arrNexusIndex = new String[0];
    private double aspectoAlto;
    private AdConfig adConfig;

    public Anuncio() {
        // Passes 5 so that getTipo agrees with the code createArticle uses to build an Anuncio.
        super(5);
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isPromo() { return promo; }
    public void setPromo(boolean promo) { this.promo = promo; }
    /**
     * getAddData and getAdShowAlways use the get prefix while promo uses is. Code that looks these
     * up by name must use these exact names.
     */
    public boolean getAddData() { return addData; }
    public void setAddData(boolean addData) { this.addData = addData; }
    public int getAdBrowseOut() { return adBrowseOut; }
    public void setAdBrowseOut(int adBrowseOut) { this.adBrowseOut = adBrowseOut; }
    public boolean getAdShowAlways() { return adShowAlways; }
    public void setAdShowAlways(boolean adShowAlways) { this.adShowAlways = adShowAlways; }
    public int getAdType() { return adType; }
    public void setAdType(int adType) { this.adType = adType; }
    /**
     * Returns the stored array itself, so writes to its elements change this ad's data.
     */
    public String[] getArrNexusIndex() { return arrNexusIndex; }
    public void setArrNexusIndex(String[] arrNexusIndex) { this.arrNexusIndex = arrNexusIndex; }
    public double getAspectoAlto() { return aspectoAlto; }
    public void setAspectoAlto(double aspectoAlto) { this.aspectoAlto = aspectoAlto; }
    public AdConfig getAdConfig() { return adConfig; }
    public void setAdConfig(AdConfig adConfig) { this.adConfig = adConfig; }
}
