package com.tallevel.noticiasplay.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Bloque de la reticula de portada: celdas desde index con rowSpan filas y colSpan columnas.
 * lstIndex lista el articulo de cada celda, fila por fila; intCode resume los tamanos de esas
 * celdas para que bloques de la misma forma compartan vista.
 */
public class Block {
    private int index;
    private int rowSpan = 1;
    private int colSpan = 1;
    private int intCode;
    private final List<Number> lstIndex = new ArrayList<>();

    public void increaseColSpan() {
        colSpan++;
    }

    public void addIndexAndCode(int key, int size) {
        lstIndex.add(key);
        intCode += size;
    }

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getRowSpan() { return rowSpan; }
    public void setRowSpan(int rowSpan) { this.rowSpan = rowSpan; }
    public int getColSpan() { return colSpan; }
    public void setColSpan(int colSpan) { this.colSpan = colSpan; }
    public int getIntCode() { return intCode; }
    public List<Number> getLstIndex() { return lstIndex; }
}
