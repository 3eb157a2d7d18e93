package com.h5g.math;

/**
 * A forced outcome for testing a game. Stops are one per reel, bonus stops one group per free
 * spin. Option and bonus option are comma-separated conveyor entries, overlay "reel,stop" pairs
 * separated by ';'.
 */
public class Gaffe {
    private int[] stops;
    private int[][] bonusStops;
    private String option;
    private String overlay;
    private String bonusOption;

    public int[] getStops() {
        return stops;
    }

    public int[][] getBonusStops() {
        return bonusStops;
    }

    public String getOption() {
        return option;
    }

    public String getOverlay() {
        return overlay;
    }

    public String getBonusOption() {
        return bonusOption;
    }

    public void setStops(int[] stops) {
        this.stops = stops;
    }

    public void setBonusStops(int[][] bonusStops) {
        this.bonusStops = bonusStops;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setOverlay(String overlay) {
        this.overlay = overlay;
    }

    public void setBonusOption(String bonusOption) {
        this.bonusOption = bonusOption;
    }
}
