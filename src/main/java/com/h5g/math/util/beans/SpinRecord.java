/*
 * Collects one spin's results as the game produces them: the stops it was built from, the window,
 * and outcomes appended in play order. Totals are not stored but summed from the outcomes on each
 * call, so an outcome changed after it was added, as multiplyAllWins does, shows in the next
 * total. A spin counts as triggering a bonus when its outcomes award any free spins.
 */
package com.h5g.math.util.beans;

import com.h5g.math.util.beans.outcome.Outcome;

import java.util.ArrayList;
import java.util.List;

/**
 * One spin: its stops, the window it shows and its outcomes in the order they happened.
 */
public class SpinRecord {
    private final int[] stops;
    /**
     * Must be set before getVisibleWindow is called, which reads its lengths.
     */
    private byte[][] visibleWindow;
    private final List<Outcome> outcomes = new ArrayList<>();
    private boolean isBonus;

    public SpinRecord(int[] stops) {
        this.stops = stops;
    }

    public void addOutcome(Outcome outcome) {
        outcomes.add(outcome);
    }

    public void addOutcomes(List<Outcome> outcomes) {
        this.outcomes.addAll(outcomes);
    }

    public void setVisibleWindow(byte[][] visibleWindow) {
        this.visibleWindow = visibleWindow;
    }

    public void setIsBonus() {
        isBonus = true;
    }

    public boolean isBonus() {
        return isBonus;
    }

    public int[] getStops() {
        return stops;
    }

    /**
     * The window as symbol ids, window[reel][row].
     */
    public int[][] getVisibleWindow() {
        // Builds a new int copy on each call, so changes to the result leave the spin's bytes as
        // they were.
        int[][] window = new int[visibleWindow.length][];
        for (int reel = 0; reel < visibleWindow.length; reel++) {
            window[reel] = new int[visibleWindow[reel].length];
            for (int row = 0; row < visibleWindow[reel].length; row++) {
                window[reel][row] = visibleWindow[reel][row];
            }
        }
        return window;
    }

    public List<Outcome> getOutcomes() {
        return outcomes;
    }

    public long getTotalWin() {
        return outcomes.stream().mapToLong(Outcome::getCreditsValue).sum();
    }

    public int getSpinsWon() {
        return outcomes.stream().mapToInt(Outcome::getSpinsValue).sum();
    }

    public boolean bonusTriggered() {
        return getSpinsWon() > 0;
    }
}
