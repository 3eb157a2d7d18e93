package com.h5g.math;

import java.util.Random;

/**
 * The engine's random number source. A seeded instance repeats its draws.
 */
public class RNG {
    private final Random random;

    public RNG() {
        random = new Random();
    }

    public RNG(long seed) {
        random = new Random(seed);
    }

    /**
     * Draws uniformly from 0 to limit - 1.
     */
    public int nextRangeLimitedInt(int limit) {
        return random.nextInt(limit);
    }
}
