package com.h5g.math.util.beans.outcome;

import java.util.List;

/**
 * Credits awarded at one position.
 */
public class ScatterBucksOutcome extends Outcome {

    public ScatterBucksOutcome(int reel, int stop) {
        super(-1, List.of(new int[]{reel, stop}));
    }
}
