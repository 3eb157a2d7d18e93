package com.h5g.math;

import com.h5g.math.util.beans.SpinRecord;
import com.h5g.math.util.beans.outcome.Outcome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The spins of one request in play order, and their summary for the host.
 */
public class EngineResponse {
    private final List<SpinRecord> spins = new ArrayList<>();
    private long totalWin;
    private double winMultiple;
    private final Map<String, Integer> symbolCounts = new TreeMap<>();

    public void addSpin(SpinRecord spin) {
        spins.add(spin);
    }

    /**
     * Totals the win of all spins, expresses it as a multiple of the total bet and counts the
     * outcomes of each symbol by name. Outcomes without a symbol (below 0) are not counted.
     */
    public void countCriteria(EngineRequest request, String[] symbols) {
        for (SpinRecord spin : spins) {
            totalWin += spin.getTotalWin();
            for (Outcome outcome : spin.getOutcomes()) {
                if (outcome.getSymbol() >= 0) {
                    symbolCounts.merge(symbols[outcome.getSymbol()], 1, Integer::sum);
                }
            }
        }
        winMultiple = (double) totalWin / request.getBet().getTotalBet();
    }

    public List<SpinRecord> getSpins() {
        return spins;
    }

    public long getTotalWin() {
        return totalWin;
    }

    public double getWinMultiple() {
        return winMultiple;
    }

    public Map<String, Integer> getSymbolCounts() {
        return symbolCounts;
    }
}
