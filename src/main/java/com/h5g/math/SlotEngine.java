/*
 * Holds the configuration every game shares and declares the three steps a game must supply:
 * setting itself up after binding, playing one request, and making a fresh context. The example
 * host binds the fields through the setters, sets the RNG, then calls initializeEngine, in that
 * order, before any doSpin. The getters return the held arrays themselves, not copies, so a caller
 * that changes one changes the engine.
 */
package com.h5g.math;

import com.h5g.math.util.beans.context.Context;

/**
 * Base of a slot game. Holds the configuration shared by every game, bound from the game's JSON
 * configuration through the setters. Symbol id 0 is the wild.
 */
public abstract class SlotEngine {
    private String[] symbols;
    private int numberOfReels;
    private int numberOfStops;
    private int maxOfAKind;
    /**
     * One strip of symbol ids per reel, indexed by stop.
     */
    private int[][] reelStrips;
    private int[][] bonusReelStrips;
    private int[][] paylines;
    /**
     * Not part of the JSON binding; the host sets it after binding and before initializeEngine,
     * and a seeded RNG makes spins repeatable.
     */
    private RNG rng;

    public abstract void initializeEngine();

    public abstract EngineResponse doSpin(EngineRequest request);

    public abstract Context createContext();

    public String[] getSymbols() {
        return symbols;
    }

    public int getNumberOfReels() {
        return numberOfReels;
    }

    public int getNumberOfStops() {
        return numberOfStops;
    }

    public int getMaxOfAKind() {
        return maxOfAKind;
    }

    public int[][] getReelStrips() {
        return reelStrips;
    }

    public int[][] getBonusReelStrips() {
        return bonusReelStrips;
    }

    public int[][] getPaylines() {
        return paylines;
    }

    public RNG getRng() {
        return rng;
    }

    public void setSymbols(String[] symbols) {
        this.symbols = symbols;
    }

    public void setNumberOfReels(int numberOfReels) {
        this.numberOfReels = numberOfReels;
    }

    public void setNumberOfStops(int numberOfStops) {
        this.numberOfStops = numberOfStops;
    }

    public void setMaxOfAKind(int maxOfAKind) {
        this.maxOfAKind = maxOfAKind;
    }

    public void setReelStrips(int[][] reelStrips) {
        this.reelStrips = reelStrips;
    }

    public void setBonusReelStrips(int[][] bonusReelStrips) {
        this.bonusReelStrips = bonusReelStrips;
    }

    public void setPaylines(int[][] paylines) {
        this.paylines = paylines;
    }

    public void setRng(RNG rng) {
        this.rng = rng;
    }
}
