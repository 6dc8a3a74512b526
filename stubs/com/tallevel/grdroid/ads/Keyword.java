/*
 * Stand-in for the maker's grdroid library (not published): one default keyword (name and value)
 * of the ad catalog.
 */
package com.tallevel.grdroid.ads;

import java.io.Serializable;

public class Keyword implements Serializable {
    private String name;
    private String value;

    public Keyword() {}

    public Keyword(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
