package com.tallevel.noticiasplay.objects;

/**
 * Genera el arbol de acomodo de un bloque compuesto de rows filas por cols columnas a partir del
 * codigo de Block: cada articulo es una hoja que cubre todas sus celdas, y las hojas quedan en el
 * orden en que Block lista sus articulos.
 */
public class Matrix {
    /** Bits de cada celda en el codigo: sigue al articulo de la izquierda, o al de arriba. */
    public static final int LEFT = 1;
    public static final int ABOVE = 2;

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
        // Numera los articulos: una celda toma el numero de la celda que sigue, o uno nuevo.
        int[][] cell = new int[rows][cols];
        int n = rows * cols;
        int next = 0;
        for (int i = 0; i < n; i++) {
            int bits = (code >> (2 * (n - 1 - i))) & 3;
            int r = i / cols;
            int c = i % cols;
            if ((bits & LEFT) != 0 && c > 0) cell[r][c] = cell[r][c - 1];
            else if ((bits & ABOVE) != 0 && r > 0) cell[r][c] = cell[r - 1][c];
            else cell[r][c] = next++;
        }
        return split(cell, 0, 0, rows, cols);
    }

    /**
     * Parte la region por la primera linea que ningun articulo cruza, entre filas antes que entre
     * columnas; una region sin esa linea es un solo articulo y queda como hoja.
     */
    private BlockInfo split(int[][] cell, int r0, int c0, int r1, int c1) {
        BlockInfo node = new BlockInfo(BlockInfo.VERTICAL, c1 - c0, r1 - r0);
        for (int r = r0 + 1; r < r1; r++) {
            boolean free = true;
            for (int c = c0; c < c1; c++) free &= cell[r - 1][c] != cell[r][c];
            if (free) {
                node.addChild(split(cell, r0, c0, r, c1));
                node.addChild(split(cell, r, c0, r1, c1));
                return node;
            }
        }
        node.setOrientation(BlockInfo.HORIZONTAL);
        for (int c = c0 + 1; c < c1; c++) {
            boolean free = true;
            for (int r = r0; r < r1; r++) free &= cell[r][c - 1] != cell[r][c];
            if (free) {
                node.addChild(split(cell, r0, c0, r1, c));
                node.addChild(split(cell, r0, c, r1, c1));
                return node;
            }
        }
        return node;
    }
}
