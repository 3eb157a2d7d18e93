package com.h5g.math.util;

import com.h5g.math.RNG;

/**
 * Values with their weights, by row. A row's value is drawn with probability weight / row total.
 */
public class WeightedTable {
    private int[][] values;
    private int[][] weights;

    public int drawValue(int row, RNG rng) {
        int total = 0;
        for (int weight : weights[row]) {
            total += weight;
        }
        int draw = rng.nextRangeLimitedInt(total);
        int i = 0;
        while (draw >= weights[row][i]) {
            draw -= weights[row][i];
            i++;
        }
        return values[row][i];
    }

    public int[][] getValues() {
        return values;
    }

    public void setValues(int[][] values) {
        this.values = values;
    }

    public void setWeights(int[][] weights) {
        this.weights = weights;
    }
}
