package com.h5g.math.util.evaluators;

import com.h5g.math.Bet;
import com.h5g.math.util.beans.EvalStruct;
import com.h5g.math.util.beans.outcome.LineOutcome;
import com.h5g.math.util.beans.outcome.Outcome;

import java.util.ArrayList;
import java.util.List;

public class LinesEvaluation {
    private static final EvalStruct[] NO_WIN = new EvalStruct[0];

    /**
     * Indexed by the symbol ids on reels 0..4 of a line, the wins that line makes. A line pays its
     * first non-wild symbol from the left, with the wilds (0) before and among it, for as many
     * reels in a row as match, up to maxOfAKind; a line of wilds alone pays the wild.
     * pays[symbol][count - 1] is the pay in line bets, and a pay of 0 is no win.
     */
    public static EvalStruct[][][][][][] generatePaytable(String[] symbols, short[][] pays, int reels, int maxOfAKind) {
        int n = symbols.length;
        EvalStruct[][][][][][] paytable = new EvalStruct[n][n][n][n][n][];
        int[] line = new int[reels];
        int lines = (int) Math.pow(n, reels);
        for (int code = 0; code < lines; code++) {
            for (int reel = 0, rest = code; reel < reels; reel++, rest /= n) {
                line[reel] = rest % n;
            }
            int symbol = 0;
            int count = 0;
            while (count < reels && (symbol == 0 || line[count] == 0 || line[count] == symbol)) {
                if (line[count] != 0) {
                    symbol = line[count];
                }
                count++;
            }
            count = Math.min(count, maxOfAKind);
            paytable[line[0]][line[1]][line[2]][line[3]][line[4]] =
                    pays[symbol][count - 1] > 0 ? new EvalStruct[]{new EvalStruct(symbol, count)} : NO_WIN;
        }
        return paytable;
    }

    /**
     * The win of each payline on the window, credits = pay x the bet's multiplier.
     */
    public static List<Outcome> evaluate(byte[][] window, Bet bet, int[][] paylines,
                                         EvalStruct[][][][][][] paytable, short[][] pays) {
        List<Outcome> outcomes = new ArrayList<>();
        for (int l = 0; l < paylines.length; l++) {
            int[] rows = paylines[l];
            for (EvalStruct win : paytable[window[0][rows[0]]][window[1][rows[1]]][window[2][rows[2]]]
                    [window[3][rows[3]]][window[4][rows[4]]]) {
                List<int[]> positions = new ArrayList<>();
                for (int reel = 0; reel < win.getCount(); reel++) {
                    positions.add(new int[]{reel, rows[reel]});
                }
                LineOutcome outcome = new LineOutcome(l, win.getSymbol(), win.getCount(), positions);
                outcome.setCreditsValue(pays[win.getSymbol()][win.getCount() - 1] * bet.getMultiplierAsLong());
                outcomes.add(outcome);
            }
        }
        return outcomes;
    }
}
