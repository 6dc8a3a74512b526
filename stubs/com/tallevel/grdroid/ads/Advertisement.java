/*
 * Stand-in for the maker's grdroid library (not published): a web ad. This build serves no ad:
 * the view stays empty and, once it is created, its listener is told onAdFailedToLoad.
 */
package com.tallevel.grdroid.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebViewClient;

public class Advertisement extends BaseAdvertisement {
    public static final int NO_AD = 0;
    private static float densidad = 1f;
    private OnClickListener closeListener;

    private Advertisement(Context context) {
        super(context);
    }

    public static Advertisement getInstance(Context ctx, String url, AdConfig adConfig, final ADListener listener,
                                            String ignoreDomains, boolean addData, WebViewClient client) {
        Advertisement ad = new Advertisement(ctx);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(NO_AD));
        }
        return ad;
    }

    public static void setDensidad(float d) { densidad = d; }

    public Advertisement setCloseListener(OnClickListener listener) {
        closeListener = listener;
        return this;
    }
}
