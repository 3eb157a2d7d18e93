package com.h5g.math.util.beans.outcome;

import java.util.List;

/**
 * The win of one payline: its symbol, counted over the first count reels.
 */
public class LineOutcome extends Outcome {
    private final int line;
    private final int count;

    public LineOutcome(int line, int symbol, int count, List<int[]> positions) {
        super(symbol, positions);
        this.line = line;
        this.count = count;
    }

    public int getLine() {
        return line;
    }

    public int getCount() {
        return count;
    }
}
