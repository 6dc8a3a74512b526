/*
 * Stand-in for the maker's grdroid library (not published): the view of an ad and the size of its
 * HTML creative. No creative is ever loaded, so the HTML size stays 0x0.
 */
package com.tallevel.grdroid.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public abstract class BaseAdvertisement extends RelativeLayout {
    protected int htmlWidth;
    protected int htmlHeight;

    protected BaseAdvertisement(Context context) {
        super(context);
    }

    public View getView() { return this; }

    public ViewParent getViewParent() { return getParent(); }

    public int getHtmlWidth() { return htmlWidth; }

    public int getHtmlHeight() { return htmlHeight; }

    public void setDimens(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }
}
