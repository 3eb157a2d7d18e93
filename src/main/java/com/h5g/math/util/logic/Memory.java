package com.h5g.math.util.logic;

import com.h5g.math.util.beans.context.Context;
import com.h5g.math.util.beans.context.MatrixContext;
import com.h5g.math.util.beans.context.State;

public class Memory {

    public static MatrixContext createNewMatrixContext(int[][] matrix) {
        return new MatrixContext(matrix);
    }

    /**
     * Stores the matrix in the same context object, so it carries into the next request.
     */
    public static void updateMatrixContext(Context context, int[][] matrix) {
        ((MatrixContext) context).setTheMatrix(matrix);
        context.setState(State.Updated);
    }
}
