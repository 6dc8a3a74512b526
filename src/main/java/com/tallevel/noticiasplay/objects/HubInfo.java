/*
 * Holds one article's place in a cover grid for each column count, along with its colours, its
 * style and three custom Size slots. A layout asks getPosByCols and getSizeByCols for the current
 * column count. The size code then goes through getCompoundSize, and getRowSpan and getColSpan
 * unpack that packed byte into spans. getColSpanByCols and getRowSpanByCols chain all of these
 * steps in one call.
 */
package com.tallevel.noticiasplay.objects;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Acomodo de un articulo en la reticula de una portada (fila NoticiasSeccion).
 * pos/size sirven a 1 columna, posA/sizeA a 2, posB/sizeB a 3, posC/sizeC a 4 y posD/sizeD a
 * mas columnas. Los codigos de tamano son: 1 = 1x1, 2 = 1 fila 2 columnas, 3 = 2 filas 1 columna,
 * 4 = 1 fila 3 columnas, 5 = banner a todo lo ancho, 6 = 2x2, 7 = 2 filas 3 columnas,
 * 8 = 3 filas 2 columnas.
 */
public class HubInfo implements Serializable {

    /** Medidas personalizadas (ancho x alto) de un elemento, por ejemplo un anuncio. */
    public static class Size implements Serializable {
        /**
         * Both measures stay 0 until set, so each of the three Size objects reads 0 x 0 by
         * default.
         */
        private int width;
        private int height;

        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
    }

    private int contentType;
    private int pos;
    private int posA;
    private int posB;
    private int posC;
    private int posD;
    /**
     * There is no size field for one column. getSizeByCols(1) always answers 1, so in a single
     * column every element is 1x1, whatever sizeA to sizeD hold.
     */
    private int sizeA;
    private int sizeB;
    private int sizeC;
    private int sizeD;
    private int styleId;
    private String styleName;
    private String color;
    private String borderColor;
    private String textColor;
    /**
     * Marked transient, so Java serialization skips it: a deserialized HubInfo has a null style
     * until setStyle is called again.
     */
    private transient Style style;
    /**
     * Created with the object and never replaced, since there are no setters. Callers change these
     * through getCompactSize, getRegularSize and getBigSize.
     */
    private final Size compactSize = new Size();
    private final Size regularSize = new Size();
    private final Size bigSize = new Size();

    /** Codigo compuesto: filas en los 4 bits altos, columnas en los bajos (0 = todo el ancho). */
    public static int getCompoundSize(int size) {
        // Packs rows into bits 4 to 7 and columns into bits 0 to 3. Size 7 gives (2 << 4) | 3 =
        // 35, which unpacks to 2 rows and 3 columns. Size 5 gives 16, whose column part is 0.
        // Codes 0 and 1, and any unknown value, fall to the 1x1 default of 17.
        switch (size) {
            case 2: return (1 << 4) | 2;
            case 3: return (2 << 4) | 1;
            case 4: return (1 << 4) | 3;
            case 5: return (1 << 4);
            case 6: return (2 << 4) | 2;
            case 7: return (2 << 4) | 3;
            case 8: return (3 << 4) | 2;
            default: return (1 << 4) | 1;
        }
    }

    public static int getRowSpan(int compoundSize) {
        return (compoundSize >> 4) & 0x0F;
    }

    public static int getColSpan(int compoundSize) {
        return compoundSize & 0x0F;
    }

    /**
     * Column counts of 5 or more, and also 0 or negative counts, all read posD.
     */
    public int getPosByCols(int cols) {
        switch (cols) {
            case 1: return pos;
            case 2: return posA;
            case 3: return posB;
            case 4: return posC;
            default: return posD;
        }
    }

    public int getSizeByCols(int cols) {
        switch (cols) {
            case 1: return 1;
            case 2: return sizeA;
            case 3: return sizeB;
            case 4: return sizeC;
            default: return sizeD;
        }
    }

    /** Columnas que ocupa con cols columnas; 0 cuando ocupa todo el ancho. */
    public int getColSpanByCols(int cols) {
        // The span is clamped to the grid. With 2 columns and sizeA 4, the code packs 1 row by 3
        // columns, and min(3, 2) gives 2. A banner's 0 passes through unchanged.
        int span = getColSpan(getCompoundSize(getSizeByCols(cols)));
        return Math.min(span, cols);
    }

    public int getRowSpanByCols(int cols) {
        // Rows are not clamped: size 8 gives 3 rows at any column count.
        return getRowSpan(getCompoundSize(getSizeByCols(cols)));
    }

    /** true cuando el elemento no trae un color de fondo propio. */
    public boolean hasDefaultBkgColor() {
        // TextUtils.isEmpty is true for both null and an empty string.
        return TextUtils.isEmpty(color);
    }

    /**
     * Writes pos as well, so the one-column position changes too.
     */
    public void setAllPos(int p) {
        pos = p;
        posA = p;
        posB = p;
        posC = p;
        posD = p;
    }

    /**
     * Leaves the one-column case alone, since getSizeByCols(1) ignores these fields anyway.
     */
    public void setAllSizes(int s) {
        sizeA = s;
        sizeB = s;
        sizeC = s;
        sizeD = s;
    }

    public int getContentType() { return contentType; }
    public void setContentType(int contentType) { this.contentType = contentType; }
    public int getPos() { return pos; }
    public void setPos(int pos) { this.pos = pos; }
    public int getPosA() { return posA; }
    public void setPosA(int posA) { this.posA = posA; }
    public int getPosB() { return posB; }
    public void setPosB(int posB) { this.posB = posB; }
    public int getPosC() { return posC; }
    public void setPosC(int posC) { this.posC = posC; }
    public int getPosD() { return posD; }
    public void setPosD(int posD) { this.posD = posD; }
    public int getSizeA() { return sizeA; }
    public void setSizeA(int sizeA) { this.sizeA = sizeA; }
    public int getSizeB() { return sizeB; }
    public void setSizeB(int sizeB) { this.sizeB = sizeB; }
    public int getSizeC() { return sizeC; }
    public void setSizeC(int sizeC) { this.sizeC = sizeC; }
    public int getSizeD() { return sizeD; }
    public void setSizeD(int sizeD) { this.sizeD = sizeD; }
    public int getStyleId() { return styleId; }
    public void setStyleId(int styleId) { this.styleId = styleId; }
    public String getStyleName() { return styleName; }
    public void setStyleName(String styleName) { this.styleName = styleName; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getBorderColor() { return borderColor; }
    public void setBorderColor(String borderColor) { this.borderColor = borderColor; }
    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    public Style getStyle() { return style; }
    public void setStyle(Style style) { this.style = style; }
    public Size getCompactSize() { return compactSize; }
    public Size getRegularSize() { return regularSize; }
    public Size getBigSize() { return bigSize; }
}
