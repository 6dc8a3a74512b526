/*
 * Stand-in for the maker's grdroid library (not published): the view of a catalog (placement) ad.
 * This build serves no ad: the view stays empty with no size, and once a listener is set it is
 * told the ad failed. The app's listeners come in two shapes (onAdLoaded(nexus)/onAdFailed and
 * onAdLoaded(padding, placement)/onAdFailedToLoad), so every method has an empty default and both
 * failure calls are made.
 */
package com.tallevel.grdroid.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementNexus extends FrameLayout {

    public interface AdvertisementListener {
        default void onAdLoaded(AdvertisementNexus ad) {}
        default void onAdFailed() {}
        default void onAdLoaded(int adTopPadding, Placement adPlacement) {}
        default void onAdFailedToLoad(int errCode) {}
        default void onADSuccess(BaseAdvertisement advertisement) {}
        default void refreshView(BaseAdvertisement advertisement) {}
    }

    /** The loaded creative's description; no creative is loaded here. */
    public static class AdCard {
        private Integer adFormatID;
        public Integer getAdFormatID() { return adFormatID; }
    }

    private final AdConfig adConfig;
    private final boolean autoRefresh;
    private AdvertisementListener listener;
    private OnClickListener closeListener;

    private AdvertisementNexus(Context context, AdConfig adConfig, boolean autoRefresh) {
        super(context);
        this.adConfig = adConfig;
        this.autoRefresh = autoRefresh;
    }

    public static AdvertisementNexus getInstance(Context ctx, AdConfig adConfig) {
        return getInstance(ctx, adConfig, false);
    }

    public static AdvertisementNexus getInstance(Context ctx, AdConfig adConfig, boolean autoRefresh) {
        return new AdvertisementNexus(ctx, adConfig, autoRefresh);
    }

    /** Destroys and removes every AdvertisementNexus held by container. */
    public static void destroyNexus(ViewGroup container) {
        if (container == null) return;
        List<View> nexus = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof AdvertisementNexus) nexus.add(child);
        }
        for (View v : nexus) {
            ((AdvertisementNexus) v).destroy();
            container.removeView(v);
        }
    }

    public void setAdvertisementListener(final AdvertisementListener l) {
        listener = l;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != l) return;
                l.onAdFailed();
                l.onAdFailedToLoad(Advertisement.NO_AD);
            });
        }
    }

    public void setCloseListener(OnClickListener l) { closeListener = l; }

    public AdCard getAdCard() { return null; }

    /** The ad's height for the given width; 0 when no ad is shown. */
    public int getAdHeight(int width) { return 0; }

    /** The ad's width within the given width; 0 when no ad is shown. */
    public int getAdWidth(int width) { return 0; }

    public int getButtonOverlap() { return 0; }

    public void destroy() {
        listener = null;
        closeListener = null;
        removeAllViews();
    }
}
