/*
 * Holds one pattern cell's row and column, fixed at creation. LockPatternView creates them only
 * with values 0 to 2.
 */
package com.telvero.internal;

/**
 * One cell of the 3x3 pattern grid.
 */
public class Point {

    public final int row;
    public final int column;

    public Point(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
