package com.tallevel.noticiasplay.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Bloque de la reticula de portada: celdas desde index con rowSpan filas y colSpan columnas.
 * lstIndex lista cada articulo una vez, en el orden (fila por fila) de su primera celda; las celdas
 * libres se listan cada una. intCode guarda la forma para Matrix: por celda, si sigue al articulo de
 * su izquierda o al de arriba, tras un 1 inicial; bloques de la misma forma comparten vista.
 */
public class Block {
    private int index;
    private int rowSpan = 1;
    private int colSpan = 1;
    private int intCode = 1;
    private final List<Number> lstIndex = new ArrayList<>();
    private final List<Integer> cells = new ArrayList<>();

    public void increaseColSpan() {
        colSpan++;
    }

    public void addIndexAndCode(int key, int size) {
        int n = cells.size();
        boolean left = key >= 0 && n % colSpan > 0 && cells.get(n - 1) == key;
        boolean above = key >= 0 && n >= colSpan && cells.get(n - colSpan) == key;
        cells.add(key);
        intCode = (intCode << 2) | (left ? Matrix.LEFT : 0) | (above ? Matrix.ABOVE : 0);
        if (key < 0 || !lstIndex.contains(key)) lstIndex.add(key);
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
