package com.h5g.math.util.logic;

import com.h5g.math.Gaffe;
import com.h5g.math.RNG;

import java.util.Arrays;

public class ReelStops {

    /**
     * One uniform stop per reel over that reel's strip.
     */
    public static int[] randomStops(RNG rng, int reels, int[][] strips) {
        int[] stops = new int[reels];
        for (int reel = 0; reel < reels; reel++) {
            stops[reel] = rng.nextRangeLimitedInt(strips[reel].length);
        }
        return stops;
    }

    /**
     * The base stops the gaffe names, one per reel.
     */
    public static int[] gaffeBaseStops(Gaffe gaffe, int[][] strips) {
        return Arrays.copyOf(gaffe.getStops(), strips.length);
    }

    /**
     * The stops the gaffe names for free spin number spin, or random stops where it names none.
     */
    public static int[] gaffeBonusStops(Gaffe gaffe, int[][] strips, int spin, RNG rng, int reels) {
        int[][] bonusStops = gaffe.getBonusStops();
        if (bonusStops != null && spin < bonusStops.length) {
            return bonusStops[spin].clone();
        }
        return randomStops(rng, reels, strips);
    }
}
