package com.h5g.math;

/**
 * The stake of a request: the bet per line (multiplier) on each of the game's lines.
 */
public class Bet {
    private long multiplier;
    private int lines;

    public long getMultiplierAsLong() {
        return multiplier;
    }

    public long getTotalBet() {
        return multiplier * lines;
    }

    public void setMultiplier(long multiplier) {
        this.multiplier = multiplier;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }
}
