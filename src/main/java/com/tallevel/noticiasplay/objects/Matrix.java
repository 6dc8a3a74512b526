package com.tallevel.noticiasplay.objects;

/**
 * Genera el arbol de acomodo de un bloque compuesto de rows filas por cols columnas: una columna
 * vertical de filas, cada fila con una hoja por celda, en el mismo orden (fila por fila) en que
 * Block lista sus celdas.
 */
public class Matrix {
    private final int code;
    private final int rows;
    private final int cols;

    public Matrix(int code, int rows, int cols) {
        this.code = code;
        this.rows = Math.max(rows, 1);
        this.cols = Math.max(cols, 1);
    }

    public int getCode() { return code; }

    public BlockInfo generateInfo() {
        BlockInfo root = new BlockInfo(BlockInfo.VERTICAL, cols, rows);
        for (int r = 0; r < rows; r++) {
            BlockInfo row = new BlockInfo(BlockInfo.HORIZONTAL, cols, 1);
            for (int c = 0; c < cols; c++) {
                row.addChild(new BlockInfo(BlockInfo.HORIZONTAL, 1, 1));
            }
            root.addChild(row);
        }
        return root;
    }
}
