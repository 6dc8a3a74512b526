/*
 * Stand-in for the maker's grdroid library (not published): one ad placement of the ad catalog
 * (id, size in dp and the top padding of its close button).
 */
package com.tallevel.grdroid.ads;

import java.io.Serializable;

public class Placement implements Serializable {
    private String id;
    private int width;
    private int height;
    private int topPadding;

    public Placement() {}

    public Placement(String id, int width, int height, int topPadding) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.topPadding = topPadding;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getTopPadding() { return topPadding; }
    public void setTopPadding(int topPadding) { this.topPadding = topPadding; }

    @Override
    public String toString() { return id + "(" + width + "x" + height + ")"; }
}
