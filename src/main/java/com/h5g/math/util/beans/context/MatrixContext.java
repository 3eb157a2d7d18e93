/*
 * Its matrix is held by reference, so changes made to the returned array change what the context
 * keeps.
 */
package com.h5g.math.util.beans.context;

/**
 * A context that keeps one integer matrix.
 */
public class MatrixContext extends Context {
    private int[][] theMatrix;

    public MatrixContext(int[][] theMatrix) {
        this.theMatrix = theMatrix;
    }

    public int[][] getTheMatrix() {
        return theMatrix;
    }

    public void setTheMatrix(int[][] theMatrix) {
        this.theMatrix = theMatrix;
    }
}
