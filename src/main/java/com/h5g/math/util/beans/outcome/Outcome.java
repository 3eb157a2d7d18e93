package com.h5g.math.util.beans.outcome;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Base of every outcome: the symbol (-1 for none), the positions as {reel, stop} pairs, and the
 * credits and free spins it awards. Written with its kind as "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Outcome {
    private final int symbol;
    private final List<int[]> positions;
    private long creditsValue;
    private int spinsValue;

    protected Outcome(int symbol, List<int[]> positions) {
        this.symbol = symbol;
        this.positions = positions;
    }

    public int getSymbol() {
        return symbol;
    }

    public List<int[]> getPositions() {
        return positions;
    }

    public long getCreditsValue() {
        return creditsValue;
    }

    public void setCreditsValue(long creditsValue) {
        this.creditsValue = creditsValue;
    }

    public int getSpinsValue() {
        return spinsValue;
    }

    public void setSpinsValue(int spinsValue) {
        this.spinsValue = spinsValue;
    }
}
