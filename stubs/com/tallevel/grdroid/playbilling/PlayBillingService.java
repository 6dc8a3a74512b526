/*
 * Stand-in for the maker's grdroid library (not published): the store billing service. Billing is
 * not rebuilt: the service never connects, the reader has no purchases and none is processed.
 */
package com.tallevel.grdroid.playbilling;

import android.content.Context;

import com.tallevel.grdroid.interfaces.DownloadListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PlayBillingService {
    private final String urlRegistro;

    public PlayBillingService(Context ctx, String urlRegistro, String idGrupo, String version, String idPlaza,
                              String grid, String packageName) {
        this.urlRegistro = urlRegistro;
    }

    public boolean isConnected() { return false; }

    public List<Purchase> getPlayBillingPurchases() { return Collections.emptyList(); }

    /** Registers purchase at urlRegistro; with no billing it fails at once. */
    public boolean processPurchase(int index, Map<String, Object> data, Purchase purchase, DownloadListener listener) {
        if (listener != null) listener.onDownloadError(index, "billing unavailable");
        return false;
    }

    public void disconnect() {}
}
