/*
 * Checks how a spin record gathers outcomes: multiplying all wins scales credit awards but leaves
 * free-spin awards alone, and spins won are summed over outcomes and mark the bonus as triggered.
 */
package com.h5g.math.util.logic;

import com.h5g.math.util.beans.SpinRecord;
import com.h5g.math.util.beans.outcome.ScatterBucksOutcome;
import com.h5g.math.util.beans.outcome.ScatterOutcome;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MultiplierTest {

    /**
     * Builds a scatter outcome carrying the given free-spin count.
     */
    private static ScatterOutcome freeGames(int spins) {
        ScatterOutcome outcome = new ScatterOutcome(10, 1, List.of(new int[]{0, -1}));
        outcome.setSpinsValue(spins);
        return outcome;
    }

    @Test
    void multiplyAllWinsScalesCreditsAndLeavesSpins() {
        SpinRecord spin = new SpinRecord(new int[]{0});
        ScatterBucksOutcome credits = new ScatterBucksOutcome(0, -1);
        credits.setCreditsValue(40);
        spin.addOutcomes(List.of(credits, freeGames(3)));
        // The 40-credit outcome becomes 120, while the other outcome still awards 3 spins.
        Multiplier.multiplyAllWins(spin, 3);
        assertEquals(120, spin.getTotalWin());
        assertEquals(3, spin.getSpinsWon());
    }

    @Test
    void spinsWonAddUpOverOutcomesAndTriggerTheBonus() {
        SpinRecord spin = new SpinRecord(new int[]{0});
        // A fresh record has won no spins, so no bonus has been triggered yet.
        assertFalse(spin.bonusTriggered());
        spin.addOutcomes(List.of(freeGames(3), freeGames(2)));
        // The two outcomes add up to 3 + 2 = 5 spins.
        assertEquals(5, spin.getSpinsWon());
        assertTrue(spin.bonusTriggered());
    }
}
