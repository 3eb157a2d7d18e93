/*
 * A symbol found at the given positions, together with how many were counted.
 */
package com.h5g.math.util.beans.outcome;

import java.util.List;

public class ScatterOutcome extends Outcome {
    private final int count;

    public ScatterOutcome(int symbol, int count, List<int[]> positions) {
        super(symbol, positions);
        this.count = count;
    }
}
