/*
 * A multiplier value on one reel, with no symbol and a row of -1.
 */
package com.h5g.math.util.beans.outcome;

import java.util.List;

public class RandomMultiplierOutcome extends Outcome {
    private final int value;

    public RandomMultiplierOutcome(int value, int reel) {
        super(-1, List.of(new int[]{reel, -1}));
        this.value = value;
    }
}
