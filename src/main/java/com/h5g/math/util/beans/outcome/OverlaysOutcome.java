package com.h5g.math.util.beans.outcome;

import java.util.List;

/**
 * A symbol with its value shown over the given reels, and stops where given.
 */
public class OverlaysOutcome extends Outcome {
    private final int value;
    private final int[] reels;
    private final int[] stops;

    public OverlaysOutcome(int symbol, int value, int[] reels) {
        this(symbol, value, reels, null);
    }

    public OverlaysOutcome(int symbol, int value, int[] reels, int[] stops) {
        super(symbol, List.of());
        this.value = value;
        this.reels = reels;
        this.stops = stops;
    }

    public int getValue() {
        return value;
    }

    public int[] getReels() {
        return reels;
    }
}
