/*
 * Checks that a weighted table draws only those values of the requested row that carry a nonzero
 * weight.
 */
package com.h5g.math.util;

import com.h5g.math.RNG;
import org.junit.jupiter.api.Test;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WeightedTableTest {

    @Test
    void drawsOnlyTheWeightedValuesOfTheRow() {
        WeightedTable table = new WeightedTable();
        table.setValues(new int[][]{{1}, {5, 6, 7, 8}});
        table.setWeights(new int[][]{{1}, {0, 2, 0, 1}});
        RNG rng = new RNG(1);
        Set<Integer> drawn = new TreeSet<>();
        // With weights 0, 2, 0, 1 over values 5 to 8, a hundred seeded draws should hit 6 and 8
        // and nothing else.
        for (int i = 0; i < 100; i++) {
            drawn.add(table.drawValue(1, rng));
        }
        assertEquals(Set.of(6, 8), drawn);
    }
}
