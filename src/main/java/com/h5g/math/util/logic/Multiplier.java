package com.h5g.math.util.logic;

import com.h5g.math.util.beans.SpinRecord;
import com.h5g.math.util.beans.outcome.Outcome;

public class Multiplier {

    /**
     * Multiplies the credits of every outcome already in the spin. Spins won are not wins.
     */
    public static void multiplyAllWins(SpinRecord spin, int multiplier) {
        for (Outcome outcome : spin.getOutcomes()) {
            outcome.setCreditsValue(outcome.getCreditsValue() * multiplier);
        }
    }
}
