package com.tallevel.noticiasplay.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Arbol de acomodo de un bloque compuesto: orientation 2 acomoda los hijos en horizontal, 1 en
 * vertical. Las hojas son los marcos donde se pinta cada celda.
 */
public class BlockInfo {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    private int orientation;
    private int cols;
    private int rows;
    private List<BlockInfo> childs;

    public BlockInfo(int orientation, int cols, int rows) {
        this.orientation = orientation;
        this.cols = cols;
        this.rows = rows;
    }

    public boolean hasChilds() {
        return childs != null && !childs.isEmpty();
    }

    public void addChild(BlockInfo child) {
        if (childs == null) childs = new ArrayList<>();
        childs.add(child);
    }

    public int getOrientation() { return orientation; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public int getCols() { return cols; }
    public void setCols(int cols) { this.cols = cols; }
    public int getRows() { return rows; }
    public void setRows(int rows) { this.rows = rows; }
    public List<BlockInfo> getChilds() { return childs; }
}
