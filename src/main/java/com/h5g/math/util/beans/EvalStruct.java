package com.h5g.math.util.beans;

/**
 * A paytable entry: the symbol a line pays and how many reels in a row it counts.
 */
public class EvalStruct {
    private final int symbol;
    private final int count;

    public EvalStruct(int symbol, int count) {
        this.symbol = symbol;
        this.count = count;
    }

    public int getSymbol() {
        return symbol;
    }

    public int getCount() {
        return count;
    }
}
