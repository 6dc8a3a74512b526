/*
 * Stand-in for the maker's grdroid library (not published): the listener of a web ad
 * (Advertisement). The app's listeners come in two shapes (onADSuccess/refreshView and
 * onAdLoaded/onAdFailedToLoad), so every method has an empty default. This build serves no ad:
 * each request ends in onAdFailedToLoad.
 */
package com.tallevel.grdroid.ads;

public interface ADListener {
    default void onADSuccess(BaseAdvertisement advertisement) {}
    default void refreshView(BaseAdvertisement advertisement) {}
    default void shouldRecreateActivity(boolean shouldRecreate) {}
    default void onAdLoaded(int adTopPadding, Placement adPlacement) {}
    default void onAdFailedToLoad(int errCode) {}
}
