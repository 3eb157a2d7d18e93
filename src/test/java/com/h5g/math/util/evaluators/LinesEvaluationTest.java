/*
 * Exercises line evaluation on five one-row reels with a single payline along row 0, where symbol
 * 0 acts as wild and the bet multiplier is 3, and checks that the visible window wraps around a
 * reel strip.
 */
package com.h5g.math.util.evaluators;

import com.h5g.math.Bet;
import com.h5g.math.util.beans.EvalStruct;
import com.h5g.math.util.beans.outcome.LineOutcome;
import com.h5g.math.util.logic.VisibleWindow;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class LinesEvaluationTest {
    /**
     * Each row belongs to one symbol and the column is the count minus one, so four of symbol 1
     * read PAYS[1][3] = 4.
     */
    private static final short[][] PAYS = {{0, 0, 5, 10, 50}, {0, 0, 2, 4, 8}, {0, 0, 1, 2, 3}};
    private static final EvalStruct[][][][][][] PAYTABLE =
            LinesEvaluation.generatePaytable(new String[]{"WILD", "A", "B"}, PAYS, 5, 5);

    private static List<String> wins(int... line) {
        byte[][] window = new byte[5][1];
        for (int reel = 0; reel < 5; reel++) {
            window[reel][0] = (byte) line[reel];
        }
        Bet bet = new Bet();
        bet.setMultiplier(3);
        return LinesEvaluation.evaluate(window, bet, new int[][]{{0, 0, 0, 0, 0}}, PAYTABLE, PAYS).stream()
                .map(o -> o.getSymbol() + "x" + ((LineOutcome) o).getCount() + "=" + o.getCreditsValue()).toList();
    }

    @Test
    void aLinePaysItsFirstSymbolWithTheWildsBeforeAndAmongIt() {
        // The two leading wilds join the two 1s for a run of four, paying 4 × 3 = 12.
        assertEquals(List.of("1x4=12"), wins(0, 0, 1, 1, 2));
        assertEquals(List.of("2x3=3"), wins(2, 0, 2, 1, 2));
        assertEquals(List.of("0x5=150"), wins(0, 0, 0, 0, 0));
        // Only two matching symbols lead the line, and that count pays 0, so no outcome is listed.
        assertEquals(List.of(), wins(1, 1, 2, 1, 1));
    }

    @Test
    void theWindowWrapsPastTheStripEnd() {
        // Starting from stop 3, the three rows read 8 and then wrap to 5 and 6.
        assertArrayEquals(new byte[][]{{8, 5, 6}},
                VisibleWindow.generateVisibleWindow(new int[]{3}, new int[][]{{5, 6, 7, 8}}, 1, 3));
    }
}
