/*
 * Drives the game end to end: each test loads an engine through the example host with a seeded
 * RNG, so its draws repeat, and keeps one context across its requests, as the host does between
 * input lines. Gaffes force stops, conveyor entries and overlays, so each feature is checked on a
 * known window, and the conveyor is read back as the matrix the context holds. Helpers filter a
 * spin's outcomes by kind and render them as short strings, so whole lists can be compared.
 */
package com.h5g.math.games.cosmicheart;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.h5g.math.EngineResponse;
import com.h5g.math.RNG;
import com.h5g.math.util.WeightedTable;
import com.h5g.math.util.beans.SpinRecord;
import com.h5g.math.util.beans.context.Context;
import com.h5g.math.util.beans.context.MatrixContext;
import com.h5g.math.util.beans.outcome.GroupPaysOutcome;
import com.h5g.math.util.beans.outcome.LineOutcome;
import com.h5g.math.util.beans.outcome.Outcome;
import com.h5g.math.util.beans.outcome.OverlaysOutcome;
import com.h5g.math.util.beans.outcome.ScatterBucksOutcome;
import com.h5g.math.util.beans.outcome.ScatterOutcome;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each feature of the game, through the example's loading and doSpin. Requests are written with ' for ".
 */
class CosmicHeartTest {
    /**
     * Reads the tables that tests pass to setRandomSpecialWilds.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    // Base spin: free games 3 on reel 0, multiplier 2 on reel 1. First free spin: multiplier 3,
    // credits 4 and a retrigger of 2 on the reels its stops activate.
    private static final String FREE_GAMES = "{'bet':{'multiplier':1},'gaffe':{'stops':[0,0,0,0,0],"
            + "'option':'10,14,11,11,11,3,2,1,1,1','overlay':'0,0;1,0',"
            + "'bonusStops':[[0,0,0,0,0]],'bonusOption':'14,11,10,11,11,3,4,2,1,1'}}";
    // Free games 2, both free spins on stops without activated wilds; the second block is short.
    private static final String SHORT_BLOCK = "{'bet':{'multiplier':1},'gaffe':{'stops':[0,0,0,0,0],"
            + "'option':'10,11,11,11,11,2,1,1,1,1','overlay':'0,0','bonusStops':[[3,3,3,3,3],[3,3,3,3,3]],"
            + "'bonusOption':'11,13,14,11,11,5,3,2,7,8,11,11'}}";
    /**
     * JUnit creates a new test instance for each test method, so every test starts from a freshly
     * loaded game and context, and seed 7 makes its random draws the same on every run.
     */
    private final CosmicHeart game = CosmicHeartExample.loadEngine(new RNG(7));
    /**
     * Every request in a test is played on this one object, so a later request starts from what an
     * earlier one stored.
     */
    private final Context context = game.createContext();

    /**
     * Declared only because the field initializers can throw IOException while loading, and Java
     * then requires each constructor to declare it.
     */
    CosmicHeartTest() throws IOException {
    }

    /**
     * Goes through readRequest as the example host does, so the line count and the context are set
     * exactly as they are in play.
     */
    private EngineResponse play(String request) throws IOException {
        return game.doSpin(CosmicHeartExample.readRequest(request.replace('\'', '"'), game, context));
    }

    /**
     * Index 0 is the base spin; any free spins follow it in the response.
     */
    private SpinRecord spin(String request) throws IOException {
        return play(request).getSpins().get(0);
    }

    /**
     * The cast needs createContext to have returned a MatrixContext for this game.
     */
    private int[][] conveyor() {
        return ((MatrixContext) context).getTheMatrix();
    }

    /**
     * Lets a test fix the draws: with one value of weight 1 in a row, drawValue always returns it,
     * because the total is 1, the draw is 0 and 0 >= 1 fails at index 0.
     */
    private void setRandomSpecialWilds(String table) throws IOException {
        game.setRandomSpecialWilds(JSON.readValue(table.replace('\'', '"'), WeightedTable.class));
    }

    /**
     * Keeps the outcomes of one class in play order and casts them, so each kind's getters can be
     * used.
     */
    private static <T extends Outcome> List<T> outcomes(SpinRecord spin, Class<T> kind) {
        return spin.getOutcomes().stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /**
     * Renders the first position of each symbol 9 scatter as "reel,stop", in the same form as the
     * overlay gaffe's pairs.
     */
    private static List<String> activatedWilds(SpinRecord spin) {
        return outcomes(spin, ScatterOutcome.class).stream().filter(o -> o.getSymbol() == 9)
                .map(o -> o.getPositions().get(0)[0] + "," + o.getPositions().get(0)[1]).toList();
    }

    /**
     * Each overlay becomes "reel:symbol=value", taken from its first reel.
     */
    private static List<String> overlays(SpinRecord spin) {
        return outcomes(spin, OverlaysOutcome.class).stream()
                .map(o -> o.getReels()[0] + ":" + o.getSymbol() + "=" + o.getValue()).toList();
    }

    /**
     * get(0) throws when the spin has no ScatterBucksOutcome, so any test using this also checks
     * that one exists.
     */
    private static long credits(SpinRecord spin) {
        return outcomes(spin, ScatterBucksOutcome.class).get(0).getCreditsValue();
    }

    @Test
    void startBuildsTheFirstConveyorAndPlaysEachRequestLineOnTheKeptContext() throws IOException {
        // The conveyor is already filled straight after createContext, before any request: reels 0
        // to 3 hold the same nine entries, and reel 4 has 1 at index 2 where the others have 0.
        for (int reel = 0; reel < 4; reel++) {
            assertArrayEquals(new int[]{11, 1, 0, 11, 1, 0, 0, 0, 0}, conveyor()[reel]);
        }
        assertEquals(List.of(1, 11, 1), List.of(conveyor()[4][2], conveyor()[4][3], conveyor()[4][4]));

        // System.in and System.out are swapped so that main reads two request lines and its
        // printing is captured; the finally block restores both even if main throws, so later
        // tests still see the real streams.
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("{\"bet\":{\"multiplier\":1}}\n{\"bet\":{\"multiplier\":1}}\n".getBytes()));
        System.setOut(new PrintStream(printed));
        try {
            // The argument 3 makes main build a seeded RNG and a game of its own, separate from
            // this test's game.
            CosmicHeartExample.main(new String[]{"3"});
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        // main prints one line per non-blank input line, so two requests give exactly two lines.
        String[] lines = printed.toString().split("\n");
        assertEquals(2, lines.length);
        JsonNode next = null;
        // The context serialized in the first response's ContextOutcome is the conveyor that the
        // second request starts from.
        for (JsonNode outcome : JSON.readTree(lines[0]).at("/spins/0/outcomes")) {
            if (outcome.get("type").asText().equals("ContextOutcome")) {
                next = outcome.at("/context/theMatrix");
            }
        }
        List<String> flaggedNew = new ArrayList<>();
        for (int reel = 0; reel < 5; reel++) {
            // Entries with 1 at index 2 are rendered as reel:symbol=value from indices 0 and 1;
            // these are the ones the next spin must show.
            if (next.get(reel).get(2).asInt() == 1) {
                flaggedNew.add(reel + ":" + next.get(reel).get(0) + "=" + next.get(reel).get(1));
            }
        }
        List<String> shown = new ArrayList<>();
        for (JsonNode outcome : JSON.readTree(lines[1]).at("/spins/0/outcomes")) {
            // Only overlays whose stops field is null are taken, which are those built with the
            // three-argument OverlaysOutcome constructor.
            if (outcome.get("type").asText().equals("OverlaysOutcome") && outcome.get("stops").isNull()) {
                shown.add(outcome.at("/reels/0") + ":" + outcome.get("symbol") + "=" + outcome.get("value"));
            }
        }
        // Both lists run in reel order, so every flagged entry must come back as an overlay, in
        // the same order and with nothing extra.
        assertEquals(flaggedNew, shown);
    }

    @Test
    void baseSpinPaysEachLineAtTheBetMultiplier() throws IOException {
        // Fixes this draw at value 0 for the whole test.
        setRandomSpecialWilds("{'values':[[0]],'weights':[[1]]}");
        SpinRecord spin = spin("{'bet':{'multiplier':2},'gaffe':{'stops':[0,0,0,0,0]}}");
        // Stop 0 on every reel shows symbols 1, 2 and 3 down each reel, so every row is five of a
        // kind.
        assertArrayEquals(new int[][]{{1, 2, 3}, {1, 2, 3}, {1, 2, 3}, {1, 2, 3}, {1, 2, 3}}, spin.getVisibleWindow());
        assertEquals(List.of("0:2x5=60", "1:1x5=100", "2:3x5=40"), outcomes(spin, LineOutcome.class).stream()
                .map(o -> o.getLine() + ":" + o.getSymbol() + "x" + o.getCount() + "=" + o.getCreditsValue()).toList());
    }

    @Test
    void activatedWildsComeFromTheOverlayOrFromTheRowOfReelsAlreadyShowingOne() throws IOException {
        // The overlay names reel 1 row 0 and reel 3 row 2; both come back in that order, each
        // shows 9 in the window, and each has bucks credits on its own reel.
        SpinRecord forced = spin("{'bet':{'multiplier':1},'gaffe':{'stops':[0,0,0,0,0],'overlay':'1,0;3,2'}}");
        assertEquals(List.of("1,0", "3,2"), activatedWilds(forced));
        assertEquals(List.of(9, 9), List.of(forced.getVisibleWindow()[1][0], forced.getVisibleWindow()[3][2]));
        assertEquals(List.of(1, 3), outcomes(forced, ScatterBucksOutcome.class).stream()
                .map(o -> o.getPositions().get(0)[0]).toList());

        // With this table and no overlay, stop 0 on every reel yields two activated wilds, on two
        // different reels.
        setRandomSpecialWilds("{'values':[[2],[1]],'weights':[[1],[1]]}");
        List<String> two = activatedWilds(spin("{'bet':{'multiplier':1},'gaffe':{'stops':[0,0,0,0,0]}}"));
        assertEquals(2, two.size());
        assertNotEquals(two.get(0).charAt(0), two.get(1).charAt(0));
        // Moving reel 0 to stop 9 leaves one activated wild, and that one is not on reel 0.
        List<String> one = activatedWilds(spin("{'bet':{'multiplier':1},'gaffe':{'stops':[9,0,0,0,0]}}"));
        assertEquals(1, one.size());
        assertNotEquals('0', one.get(0).charAt(0));
    }

    @Test
    void conveyorAwardsPlayOnActivatedReels() throws IOException {
        // The overlay activates all five reels, so every entry of the option plays in this one
        // spin.
        SpinRecord spin = spin("{'bet':{'multiplier':1},'gaffe':{'stops':[0,0,0,0,0],"
                + "'option':'11,12,13,14,15,5,0,3,2,2','overlay':'0,0;1,0;2,0;3,0;4,0'}}");
        int[][] window = spin.getVisibleWindow();
        // Symbol 0 is the wild, so reel 1 ends fully wild.
        assertArrayEquals(new int[]{0, 0, 0}, window[1]);
        // The symbol 13 scatter lists the cells turned wild: there are three, and each shows 0 in
        // the window.
        List<int[]> randomWilds = outcomes(spin, ScatterOutcome.class).stream()
                .filter(o -> o.getSymbol() == 13).findFirst().orElseThrow().getPositions();
        assertEquals(3, randomWilds.size());
        randomWilds.forEach(cell -> assertEquals(0, window[cell[0]][cell[1]]));
        // 10 is the total bet, 10 lines at multiplier 1, as the summary test's 250 / 10 = 25.0
        // shows.
        assertEquals(5 * 10 * 2, credits(spin));
        // The group's positions hold parallel arrays; index 1 rises by one every three entries (1
        // + i / 3 gives 1, 1, 1, 2, 2, 2, ...) and weights the values at index 0.
        List<int[]> picks = outcomes(spin, GroupPaysOutcome.class).get(0).getPositions();
        long pickCredits = 0;
        for (int i = 0; i < picks.get(0).length; i++) {
            assertEquals(1 + i / 3, picks.get(1)[i]);
            // The product is widened to long before it is added, so the running sum is a long sum.
            pickCredits += (long) picks.get(0)[i] * picks.get(1)[i];
        }
        int[] whammies = picks.get(2);
        // The third array sums to 2 and ends in 1.
        assertEquals(List.of(2, 1), List.of(Arrays.stream(whammies).sum(), whammies[whammies.length - 1]));
        // The group's credits are the weighted sum doubled.
        assertEquals(pickCredits * 2, outcomes(spin, GroupPaysOutcome.class).get(0).getCreditsValue());

        SpinRecord multiplied = spin("{'bet':{'multiplier':1},'gaffe':{'stops':[0,0,0,0,0],"
                + "'option':'14,14,11,11,11,2,3,4,1,1','overlay':'0,0;1,0;2,0'}}");
        // The same factor 5 reaches the bucks credits and both line wins, of 30 and 20 line bets.
        assertEquals(4 * 10 * 5, credits(multiplied));
        assertEquals(List.of(30L * 5, 20L * 5), outcomes(multiplied, LineOutcome.class).stream()
                .map(Outcome::getCreditsValue).toList());
    }

    @Test
    void conveyorAdvancesAndTheNextRequestStartsFromIt() throws IOException {
        spin("{'bet':{'multiplier':1},'gaffe':{'stops':[0,0,0,0,0],'option':'11,11,11,13,14,1,2,3,4,2','overlay':'2,1'}}");
        int[][] stored = conveyor();
        assertArrayEquals(new int[]{11, 2, 0, 11, 1, 0, 11, 1, 0}, stored[0]);
        assertArrayEquals(new int[]{13, 4, 0, 11, 2, 0, 11, 1, 0}, stored[1]);
        assertArrayEquals(new int[]{14, 2, 0, 11, 3, -1, 11, 1, 0}, stored[2]);
        // Reels 3 and 4, which the overlay does not name, end with 1 at index 2, and the next
        // request shows exactly their entries as overlays.
        assertEquals(List.of(1, 1), List.of(stored[3][2], stored[4][2]));

        // A gaffe with no option plays the stored conveyor.
        SpinRecord next = spin("{'bet':{'multiplier':1},'gaffe':{'stops':[0,0,0,0,0],'overlay':'0,0'}}");
        // Without an option in the gaffe, the overlays are built from indices 0 and 1 of the
        // stored rows of reels 3 and 4, in reel order.
        assertEquals(List.of("3:" + stored[3][0] + "=" + stored[3][1], "4:" + stored[4][0] + "=" + stored[4][1]),
                overlays(next));
        // Checked as 2 times the total bet of 10.
        assertEquals(2 * 10, credits(next));

        spin("{'bet':{'multiplier':1},'gaffe':{'stops':[0,0,0,0,0],'option':'11,11,11,11,11,1,1,1,1,1','overlay':'0,0'}}");
        // After one more spin, reel 4's front entry is symbol 13 with 1 at index 2.
        assertEquals(List.of(13, 1), List.of(conveyor()[4][0], conveyor()[4][2]));
    }

    @Test
    void freeGamesPlayTheSpinsWonAndRetriggersUpToTheMaximum() throws IOException {
        // The response holds the base spin first and then one record for each free spin played.
        List<SpinRecord> spins = play(FREE_GAMES).getSpins();
        assertEquals(3, spins.get(0).getSpinsWon());
        SpinRecord first = spins.get(1);
        assertArrayEquals(new int[]{9, 4, 5}, first.getVisibleWindow()[0]);
        // Uses the credits 4 and multiplier 3 named in the FREE_GAMES comment, with the total bet
        // of 10.
        assertEquals(4 * 10 * 3 * 2, credits(first));
        assertEquals(2, first.getSpinsWon());
        // Starts from the 3 won on the base spin and adds every free spin's retriggers, while
        // checking that each of those spins is marked as a bonus spin.
        int won = 3;
        for (SpinRecord spin : spins.subList(1, spins.size())) {
            assertTrue(spin.isBonus());
            won += spin.getSpinsWon();
        }
        // Free spins played equal all spins won, capped at 50; subtracting 1 leaves out the base
        // spin.
        assertEquals(Math.min(won, 50), spins.size() - 1);

        // Lowering the cap to 4 cuts the same request to the base spin plus 4 free spins, though
        // at least 5 are won: 3 on the base spin and 2 on the first free spin.
        game.setFreeGameMaxSpins(4);
        assertEquals(1 + 4, play(FREE_GAMES).getSpins().size());
    }

    @Test
    void aShortLastBonusBlockOverridesOnlyTheEntriesItHas() throws IOException {
        // Index 2 is the second free spin, the one that the short second block applies to.
        SpinRecord second = play(SHORT_BLOCK).getSpins().get(2);
        List<String> shown = overlays(second);
        // The short block's entries show first, on reels 0 and 1, and exactly one more overlay
        // follows, on reel 4.
        assertEquals(List.of("0:11=3", "1:11=2"), shown.subList(0, 2));
        assertEquals(3, shown.size());
        assertTrue(shown.get(2).startsWith("4:"));
    }

    @Test
    void summaryCountsTheWinAndTheSymbolsOverBaseAndFreeSpins() throws IOException {
        EngineResponse response = play(SHORT_BLOCK);
        // The base spin and its two free spins.
        assertEquals(3, response.getSpins().size());
        // Summed over all three spins; divided by the total bet of 10 (multiplier 1 times 10
        // lines) this gives the multiple of 25.0.
        assertEquals(50 + 2 * 100, response.getTotalWin());
        assertEquals(25.0, response.getWinMultiple());
        // Counted by symbol name over every outcome of every spin, base and free, so each symbol
        // counts once per outcome, not once per position.
        Map<String, Integer> counts = response.getSymbolCounts();
        assertEquals(List.of(1, 2, 3, 3), List.of(counts.get("ACTIVATED_WILD"), counts.get("HEART"),
                counts.get("STAR"), counts.get("PLANET")));
    }
}
