/*
 * Stand-in for the maker's grdroid library (not published): the configuration of one ad position
 * (web ad url or catalog indexes and placements, type, browser and visibility flags). It is read
 * from the app's feeds and config JSON and kept by AdConfigDAO; no ad is served from it here.
 */
package com.tallevel.grdroid.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.tallevel.grdroid.objects.Indexable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdConfig implements Indexable, Serializable {
    private String posicion;
    private String url;
    private String title;
    private int adType;
    private int adBrowseOut;
    private boolean adShowAlways;
    private boolean autoRefresh;
    private boolean openExBrowser;
    private boolean useAllWidth;
    private boolean useRandomDelay;
    private String[] arrNexusIndex;
    private String[] arrTopPadding;
    private List<Placement> arrPlacements = new ArrayList<>();
    private int index;
    private int position;

    public AdConfig() {}

    /**
     * Reads a position's JSON config: url, adType, adBrowseOut, adShowAlways, autoRefresh, title,
     * nexusIndex and topPadding (comma lists or arrays) and placements (objects with id, width,
     * height, topPadding). Text that is not JSON gives an empty config for the position.
     */
    public AdConfig(String json, String posicion) {
        this.posicion = posicion;
        if (json == null || json.trim().isEmpty()) return;
        try {
            JSONObject o = new JSONObject(json);
            url = o.optString("url", null);
            title = o.optString("title", null);
            adType = o.optInt("adType", 0);
            adBrowseOut = o.optInt("adBrowseOut", 0);
            adShowAlways = o.optBoolean("adShowAlways", false);
            autoRefresh = o.optBoolean("autoRefresh", false);
            arrNexusIndex = readList(o.opt("nexusIndex"));
            arrTopPadding = readList(o.opt("topPadding"));
            JSONArray places = o.optJSONArray("placements");
            if (places != null) {
                for (int i = 0; i < places.length(); i++) {
                    JSONObject p = places.optJSONObject(i);
                    if (p != null) arrPlacements.add(new Placement(p.optString("id"), p.optInt("width"),
                            p.optInt("height"), p.optInt("topPadding")));
                }
            }
        } catch (Exception e) {
            com.tallevel.grdroid.log.Log.INSTANCE.w("AdConfig", "AdConfig() " + posicion + ": " + e.getMessage());
        }
    }

    private static String[] readList(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            String[] res = new String[a.length()];
            for (int i = 0; i < a.length(); i++) res[i] = a.optString(i);
            return res;
        }
        String s = value.toString();
        return s.isEmpty() ? new String[0] : s.split(",");
    }

    /** The feed config of a section's ads; only the position (the section's name) is known here. */
    public static AdConfig buildAdConfigFromSection(Object dataManager, String seccion) {
        AdConfig adc = new AdConfig();
        adc.setPosicion(seccion);
        return adc;
    }

    /** Marks a container as holding an ad; with no ad served there is nothing to mark. */
    public static void attachIndicator(int adType, ViewGroup container, AdConfig adConfig) {
    }

    public boolean hasPlacements() { return arrPlacements != null && !arrPlacements.isEmpty(); }

    /** The widest placement that fits the screen width, or the first one; null without placements. */
    public Placement getPlacement(Context ctx) {
        if (!hasPlacements()) return null;
        Placement best = null;
        if (ctx != null) {
            float d = ctx.getResources().getDisplayMetrics().density;
            int widthDp = (int) (ctx.getResources().getDisplayMetrics().widthPixels / d);
            for (Placement p : arrPlacements) {
                if (p != null && p.getWidth() <= widthDp && (best == null || p.getWidth() > best.getWidth())) best = p;
            }
        }
        return best != null ? best : arrPlacements.get(0);
    }

    /** A catalog ad needs a placement; a web ad needs its url. */
    public boolean shouldShowAd(Placement placement, boolean isNexus) {
        if (isNexus) return placement != null;
        return url != null && !url.trim().isEmpty();
    }

    /** Drops placements with no size. */
    public void removeNoPlacements() {
        if (arrPlacements == null) return;
        Iterator<Placement> it = arrPlacements.iterator();
        while (it.hasNext()) {
            Placement p = it.next();
            if (p == null || p.getWidth() <= 0 || p.getHeight() <= 0) it.remove();
        }
    }

    /** The height in px reserved for an always-visible ad: its placement's height, else 50 dp. */
    public int getAdContainerHeight(Context ctx) {
        Placement p = getPlacement(ctx);
        int dp = p != null ? p.getHeight() : 50;
        return (int) (dp * ctx.getResources().getDisplayMetrics().density);
    }

    public String getPosicion() { return posicion; }
    public void setPosicion(String posicion) { this.posicion = posicion; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getAdType() { return adType; }
    public void setAdType(int adType) { this.adType = adType; }
    public int getAdBrowseOut() { return adBrowseOut; }
    public void setAdBrowseOut(int adBrowseOut) { this.adBrowseOut = adBrowseOut; }
    public boolean getAdShowAlways() { return adShowAlways; }
    public void setAdShowAlways(boolean adShowAlways) { this.adShowAlways = adShowAlways; }
    public boolean isSiempreVisible() { return adShowAlways; }
    public boolean getAutoRefresh() { return autoRefresh; }
    public void setAutoRefresh(boolean autoRefresh) { this.autoRefresh = autoRefresh; }
    public boolean getOpenExBrowser() { return openExBrowser; }
    public boolean isOpenExBrowser() { return openExBrowser; }
    public void setOpenExBrowser(boolean openExBrowser) { this.openExBrowser = openExBrowser; }
    public boolean getUseAllWidth() { return useAllWidth; }
    public boolean isUseAllWidth() { return useAllWidth; }
    public void setUseAllWidth(boolean useAllWidth) { this.useAllWidth = useAllWidth; }
    public boolean getUseRandomDelay() { return useRandomDelay; }
    public void setUseRandomDelay(boolean useRandomDelay) { this.useRandomDelay = useRandomDelay; }
    public String[] getArrNexusIndex() { return arrNexusIndex; }
    public void setArrNexusIndex(String[] arrNexusIndex) { this.arrNexusIndex = arrNexusIndex; }
    public String[] getArrTopPadding() { return arrTopPadding; }
    public void setArrTopPadding(String[] arrTopPadding) { this.arrTopPadding = arrTopPadding; }
    public List<Placement> getArrPlacements() { return arrPlacements; }
    public void setArrPlacements(List<Placement> arrPlacements) {
        this.arrPlacements = arrPlacements != null ? arrPlacements : new ArrayList<>();
    }

    @Override public int getIndex() { return index; }
    @Override public void setIndex(int index) { this.index = index; }
    @Override public int getPosition() { return position; }
    @Override public void setPosition(int position) { this.position = position; }
}
