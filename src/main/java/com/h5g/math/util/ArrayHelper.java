package com.h5g.math.util;

import java.util.List;

public class ArrayHelper {

    /**
     * Copies every row, so changes to the copy leave the source as it was.
     */
    public static int[][] deepCopyIntMatrix(int[][] matrix) {
        int[][] copy = new int[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            copy[i] = matrix[i].clone();
        }
        return copy;
    }

    public static int[] intListToArray(List<Integer> list) {
        return list.stream().mapToInt(Integer::intValue).toArray();
    }
}
