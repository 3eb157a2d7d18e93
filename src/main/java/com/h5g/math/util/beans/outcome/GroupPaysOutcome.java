package com.h5g.math.util.beans.outcome;

import java.util.List;

/**
 * A win made of groups, each group an array of its own.
 */
public class GroupPaysOutcome extends Outcome {
    private final int count;

    public GroupPaysOutcome(int symbol, int count, List<int[]> groups) {
        super(symbol, groups);
        this.count = count;
    }
}
