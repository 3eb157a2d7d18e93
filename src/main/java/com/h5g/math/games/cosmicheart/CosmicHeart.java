/*
 * Runs a line-pays slot spin that carries a per-reel conveyor of special symbols from one request
 * to the next in a matrix context, and plays any free games the spin triggers. doSpin reads the
 * conveyor from the request context and may overlay activated wilds on the base window.
 * evaluateSpecialReel then awards the conveyor entry of every reel showing an activated wild, and
 * that award can rewrite the window before line pays are evaluated. Afterwards the conveyor shifts
 * left, activated entries drop out, gaps are refilled through generateNewSpecialSymbol and
 * checkSpecialReel, and the result is stored back in the context. A triggered bonus runs its own
 * conveyor, drawn from the free-game tables and advanced the same way on each free spin.
 * initializeEngine must run before any spin so that the paytable exists.
 */
package com.h5g.math.games.cosmicheart;

import com.h5g.math.EngineRequest;
import com.h5g.math.EngineResponse;
import com.h5g.math.RNG;
import com.h5g.math.SlotEngine;
import com.h5g.math.util.ArrayHelper;
import com.h5g.math.util.WeightedTable;
import com.h5g.math.util.beans.EvalStruct;
import com.h5g.math.util.beans.SpinRecord;
import com.h5g.math.util.beans.context.Context;
import com.h5g.math.util.beans.context.MatrixContext;
import com.h5g.math.util.beans.context.State;
import com.h5g.math.util.beans.outcome.ContextOutcome;
import com.h5g.math.util.beans.outcome.GroupPaysOutcome;
import com.h5g.math.util.beans.outcome.Outcome;
import com.h5g.math.util.beans.outcome.OverlaysOutcome;
import com.h5g.math.util.beans.outcome.RandomMultiplierOutcome;
import com.h5g.math.util.beans.outcome.ScatterBucksOutcome;
import com.h5g.math.util.beans.outcome.ScatterOutcome;
import com.h5g.math.util.evaluators.LinesEvaluation;
import com.h5g.math.util.logic.Memory;
import com.h5g.math.util.logic.Multiplier;
import com.h5g.math.util.logic.ReelStops;
import com.h5g.math.util.logic.VisibleWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CosmicHeart extends SlotEngine {
    private short[][] pays;
    /**
     * Built by initializeEngine and passed to every line evaluation; null until then.
     */
    private EvalStruct[][][][][][] paytable;
    private WeightedTable specialSymbolWeights;
    private WeightedTable creditsWeights;
    private WeightedTable randomWildsWeights;
    private WeightedTable multiplierWeights;
    private WeightedTable pickGameWeights;
    private WeightedTable pickGameCreditWeights;
    private WeightedTable freeGameRetriggerWeights;
    private WeightedTable freeGameSpecialSymbolWeights;
    private WeightedTable freeGameCreditsWeights;
    private WeightedTable freeGameRandomWildsWeights;
    private WeightedTable freeGameMultiplierWeights;
    private WeightedTable freeGameTriggerWeights;
    /**
     * Row chosen by applyRandomSpecialWilds from the count of reels already showing an activated
     * wild; the drawn value sets how many extra activated wilds are overlaid.
     */
    private WeightedTable randomSpecialWilds;
    /**
     * Two weights for the pick game, drawn over their sum: index 0 weights a whammy, index 1 a
     * safe pick.
     */
    private int[] pickGameWhammyWeights;
    /**
     * Number of picks after which the pick game's multiplier rises by one.
     */
    private int pickGameMultiplierThreshold;
    /**
     * Ten entries, five symbols followed by five values, rebuilt on every createContext call.
     */
    private int[] initialBaseConveyor;
    /**
     * Window symbol whose presence on a reel activates that reel's conveyor entry.
     */
    private int activatedWildSymbol;
    private int freeGameSymbol;
    private int creditsSymbol;
    private int verticalExpandingSymbol;
    private int randomWildsSymbol;
    private int multiplierSymbol;
    private int pickBonusSymbol;
    /**
     * Upper bound on free spins played in one response, no matter how many are won or retriggered.
     */
    private int freeGameMaxSpins;
    private int[][] defaultContextMatrix;

    @Override
    public void initializeEngine() {
        // Pays must already be set, and this must run before doSpin, because every line evaluation
        // reads the paytable built here.
        paytable = LinesEvaluation.generatePaytable(getSymbols(),
                                                    getPays(),
                                                    getNumberOfReels(),
                                                    getMaxOfAKind());
    }

    @Override
    public EngineResponse doSpin(EngineRequest request) {
        EngineResponse response = new EngineResponse();
        // When present, the gaffe option overrides the conveyor for this spin; only the text
        // before the first semicolon is read.
        String gaffeOption = (request.getGaffe() != null && request.getGaffe().getOption() != null ? request.getGaffe().getOption() : null);
        int multiplier = 1;
        // Working conveyor, one row per reel: column 0 holds the special symbol, column 1 its
        // value, and column 2 is 1 when the entry is new and should be shown as an overlay;
        // columns 3 to 8 hold earlier snapshots.
        int[][] specialReel = ArrayHelper.deepCopyIntMatrix(((MatrixContext) request.getContext()).getTheMatrix());

        //update special reels with gaffe
        if (gaffeOption != null) {
            // Entries are column-major over the reels: with five reels, entries 0-4 set the
            // symbols of reels 0-4 and entries 5-9 set their values. Every reel is flagged as new,
            // so each one gets an overlay.
            String[] gaffeEntries = gaffeOption.split(";")[0].split(",");
            for (int i = 0; i < specialReel.length * 2; i++) {
                specialReel[i % specialReel.length][i / specialReel.length] = Integer.valueOf(gaffeEntries[i]);
                specialReel[i % specialReel.length][2] = 1;
            }
        }

        //Base Game
        int[] stops = (request.getGaffe() != null) ? ReelStops.gaffeBaseStops(request.getGaffe(), getReelStrips()) :
                ReelStops.randomStops(getRng(), getNumberOfReels(), getReelStrips());
        byte[][] visibleWindow = VisibleWindow.generateVisibleWindow(stops, getReelStrips(), getNumberOfReels(), getNumberOfStops());
        SpinRecord baseSpin = new SpinRecord(stops);

        String gaffeOverlay = (request.getGaffe() != null && request.getGaffe().getOverlay() != null ? request.getGaffe().getOverlay() : null);
        // Runs before evaluateSpecialReel so that overlaid activated wilds also activate conveyor
        // entries; only the base game calls it.
        applyRandomSpecialWilds(baseSpin, visibleWindow, getRandomSpecialWilds(), getRng(), gaffeOverlay);
        // Overlays come from the incoming conveyor, before any entry is removed or added.
        baseSpin.addOutcomes(evaluateAddSymbol(specialReel));

        //shift special reel values
        int[][] nextSpecialReel = new int[getNumberOfReels()][9];
        for (int i = 0; i < getNumberOfReels(); i++) {
            // Ages the history: the snapshot in columns 3-5 moves to 6-8, and this spin's symbol
            // and value go to 3-4. Column 5 starts at 0 and becomes -1 below for each activated
            // reel.
            nextSpecialReel[i][6] = specialReel[i][3];
            nextSpecialReel[i][7] = specialReel[i][4];
            nextSpecialReel[i][8] = specialReel[i][5];
            nextSpecialReel[i][3] = specialReel[i][0];
            nextSpecialReel[i][4] = specialReel[i][1];
            nextSpecialReel[i][5] = 0;
        }

        //activate special reels
        boolean[] activatedReels = new boolean[getNumberOfReels()];
        // Sum of the multiplier values awarded this spin, or 0 when there are none. The call also
        // edits visibleWindow, so it has to come before line evaluation.
        multiplier = evaluateSpecialReel(request, baseSpin, visibleWindow, specialReel, activatedReels);

        //Linear pays
        baseSpin.setVisibleWindow(visibleWindow);
        // Evaluates the window as rewritten by any vertical expanding or random wilds award.
        baseSpin.addOutcomes(LinesEvaluation.evaluate(visibleWindow,
                                                      request.getBet(),
                                                      getPaylines(),
                                                      getPaytable(), getPays()));
        // Shifts the conveyor left by one: entry 0 always leaves, the surviving entries 1..n-1 are
        // packed into slots starting at 0, and activated entries are dropped. Example with five
        // reels and reel 2 activated: entries 1, 3 and 4 move to slots 0, 1 and 2, and j ends at
        // 3.
        int j = 0;
        ArrayList<int[]> baseRemovedReels = new ArrayList<>();
        // Entry 0 leaves whether or not it was activated; it is recorded as removed only when it
        // was activated.
        if (activatedReels[0]) {
            baseRemovedReels.add(new int[]{0, specialReel[0][0], specialReel[0][1]});
            nextSpecialReel[0][5] = -1;
        }
        for (int i = 1; i < activatedReels.length; i++) {
            //set activated reels to r[5] = -1
            if (!activatedReels[i]) {
                nextSpecialReel[j][0] = specialReel[i][0];
                nextSpecialReel[j][1] = specialReel[i][1];
                nextSpecialReel[j][2] = 0;
                j++;
            } else {
                baseRemovedReels.add(new int[]{i, specialReel[i][0], specialReel[i][1]});
                nextSpecialReel[i][5] = -1;
            }
        }

        //fill the freed slots with new symbols
        ArrayList<int[]> baseAddedReels = new ArrayList<>();
        // Fills slots j through n-2 with fresh base-game draws flagged as new; in the example
        // above only slot 3 is filled. The last slot is always left to checkSpecialReel.
        while (j < activatedReels.length - 1) {
            int[] newSymbols = generateNewSpecialSymbol(false);
            nextSpecialReel[j][0] = newSymbols[0];
            nextSpecialReel[j][1] = newSymbols[1];
            nextSpecialReel[j][2] = 1;
            baseAddedReels.add(new int[]{j, nextSpecialReel[j][0], nextSpecialReel[j][1]});
            j++;
        }

        //check last terminal reel
        checkSpecialReel(nextSpecialReel, baseAddedReels, false);

        //update context
        Memory.updateMatrixContext(request.getContext(), nextSpecialReel);
        // Marks the stored context as not final whenever the update left it in the Updated state.
        if (request.getContext().getState() == State.Updated) {
            request.getContext().setFinal(false);
        }
        baseSpin.addOutcome(new ContextOutcome(request.getContext()));

        if (baseSpin.bonusTriggered()) {
            //initial special reel symbols for the free games
            int[][] bonusSpecialReel = new int[getNumberOfReels()][6];
            // Each free-game entry is drawn from the free-game tables. Only the last reel is
            // flagged as new, like the terminal slot of the base conveyor.
            for (int reel = 0; reel < getNumberOfReels(); reel++) {
                int[] newSymbols = generateNewSpecialSymbol(true);
                bonusSpecialReel[reel][0] = newSymbols[0];
                bonusSpecialReel[reel][1] = newSymbols[1];
                if (reel == (getNumberOfReels() - 1)) {
                    bonusSpecialReel[reel][2] = 1;
                }
            }
            //showing added symbols
            baseSpin.addOutcomes(evaluateBonusSymbols(bonusSpecialReel));

            //Apply base game multiplier
            if (multiplier > 1) {
                // On the bonus path the base multiplier is applied here, after the bonus overlays
                // are added, and again later to every free spin.
                Multiplier.multiplyAllWins(baseSpin, multiplier);
            }

            //Saving to response
            response.addSpin(baseSpin);

            //Free games
            String gaffeBonusOption = (request.getGaffe() != null && request.getGaffe().getBonusOption() != null ? request.getGaffe().getBonusOption() : null);
            // Uses the same column-major layout as the base gaffe, with 2 x reels entries for each
            // free spin in turn.
            String[] gaffeBonus = (gaffeBonusOption != null ? gaffeBonusOption.split(";")[0].split(",") : null);
            
            // Grows when free spins retrigger. The loop bound is recomputed on each pass, so
            // retriggers extend play, capped at getFreeGameMaxSpins.
            int totalSpin = baseSpin.getSpinsWon();
            for (int spin = 0; spin < Math.min(totalSpin, getFreeGameMaxSpins()); spin++) {
                
                // With five reels, spin 1 reads entries 10-19: entry 10 sets reel 0's symbol and
                // entry 15 its value. A short list overrides only the entries it contains.
                if (gaffeBonus != null && gaffeBonus.length > spin * getNumberOfReels() * 2) {
                    for (int i = spin * getNumberOfReels() * 2; i < Math.min((spin + 1) * getNumberOfReels() * 2, gaffeBonus.length); i++) {
                        bonusSpecialReel[(i - spin * getNumberOfReels() * 2) % getNumberOfReels()][(i - spin * getNumberOfReels() * 2) / getNumberOfReels()] = Integer.valueOf(gaffeBonus[i]);
                        bonusSpecialReel[(i - spin * getNumberOfReels() * 2) % getNumberOfReels()][2] = 1;
                    }
                }

                stops = (request.getGaffe() != null) ? ReelStops.gaffeBonusStops(request.getGaffe(),
                                                                                 getBonusReelStrips(),
                                                                                 spin,
                                                                                 getRng(),
                                                                                 getNumberOfReels()) :
                        ReelStops.randomStops(getRng(), getNumberOfReels(), getBonusReelStrips());
                visibleWindow = VisibleWindow.generateVisibleWindow(stops,
                                                                    getBonusReelStrips(),
                                                                    getNumberOfReels(),
                                                                    getNumberOfStops());
                SpinRecord bonusSpin = new SpinRecord(stops);
                bonusSpin.setIsBonus();

                //activate special reels
                boolean[] bonusActivatedReels = new boolean[getNumberOfReels()];
                // Free games add no random activated wilds, so only wilds landing on the bonus
                // strips activate entries.
                int currMultiplier = evaluateSpecialReel(request, bonusSpin, visibleWindow, bonusSpecialReel, bonusActivatedReels);
                totalSpin += bonusSpin.getSpinsWon();
                //Linear pays
                bonusSpin.setVisibleWindow(visibleWindow);
                bonusSpin.addOutcomes(LinesEvaluation.evaluate(visibleWindow,
                                                               request.getBet(),
                                                               getPaylines(),
                                                               getPaytable(),
                                                               getPays()));
                
                //apply this spin's multiplier
                if (currMultiplier > 1) {
                    // This multiplier covers this spin only; the base multiplier is applied
                    // further down.
                    Multiplier.multiplyAllWins(bonusSpin, currMultiplier);
                }
                
                //add new special symbols
                bonusSpin.addOutcomes(evaluateAddSymbol(bonusSpecialReel));

                //Update special reel states for the next spin
                int[][] nextBonusSpecialReel = new int[getNumberOfReels()][6];
                // The bonus history keeps a single earlier snapshot in columns 3-5, and removed
                // entries are not marked -1 as they are in the base game.
                for (int i = 0; i < getNumberOfReels(); i++) {
                    nextBonusSpecialReel[i][3] = bonusSpecialReel[i][0];
                    nextBonusSpecialReel[i][4] = bonusSpecialReel[i][1];
                    nextBonusSpecialReel[i][5] = bonusSpecialReel[i][2];
                }

                //remove reels
                j = 0;
                ArrayList<int[]> removedReels = new ArrayList<>();
                if (bonusActivatedReels[0]) {
                    removedReels.add(new int[]{0, bonusSpecialReel[0][0], bonusSpecialReel[0][1]});
                }
                for (int i = 1; i < bonusActivatedReels.length; i++) {
                    if (!bonusActivatedReels[i]) {
                        nextBonusSpecialReel[j][0] = bonusSpecialReel[i][0];
                        nextBonusSpecialReel[j][1] = bonusSpecialReel[i][1];
                        nextBonusSpecialReel[j][2] = 0;
                        j++;
                    } else {
                        removedReels.add(new int[]{i, bonusSpecialReel[i][0], bonusSpecialReel[i][1]});
                    }
                }

                ArrayList<int[]> addedReels = new ArrayList<>();
                while (j < bonusActivatedReels.length - 1) {
                    int[] newSymbols = generateNewSpecialSymbol(true);
                    nextBonusSpecialReel[j][0] = newSymbols[0];
                    nextBonusSpecialReel[j][1] = newSymbols[1];
                    nextBonusSpecialReel[j][2] = 1;
                    addedReels.add(new int[]{j, nextBonusSpecialReel[j][0], nextBonusSpecialReel[j][1]});
                    j++;
                }
                checkSpecialReel(nextBonusSpecialReel, addedReels, true);
                
                //USE NEXT ROUND
                bonusSpecialReel = nextBonusSpecialReel;
                
                //Apply base game multiplier
                if (multiplier > 1) {
                    // Every free spin is also scaled by the multiplier won on the base spin that
                    // triggered it.
                    Multiplier.multiplyAllWins(bonusSpin, multiplier);
                }
                
                //saving to response
                response.addSpin(bonusSpin);
            }
        } //NON-Bonus, just finish base spin
        else {
            //Apply multiplier
            if (multiplier > 1) {
                Multiplier.multiplyAllWins(baseSpin, multiplier);
            }

            //Saving to response
            response.addSpin(baseSpin);
        }
        response.countCriteria(request, getSymbols());
        return response;
    }

    /**
     * Builds overlays that show the new free-game conveyor one reel to the right: a separately
     * drawn free-game symbol at reel 0, and entry r at reel r+1 for r from 0 to n-2. The
     * placeholder symbol is not stored, though drawing it still consumes random numbers.
     */
    private List<Outcome> evaluateBonusSymbols(int[][] bonusSpecialReel) {
        List<Outcome> outcomes = new ArrayList<>();
        //For the first free game round - Dummy
        int[] dummySymbol = generateNewSpecialSymbol(true);
        OverlaysOutcome dummy = new OverlaysOutcome(dummySymbol[0], dummySymbol[1], new int[]{0}, new int[]{-1});
        outcomes.add(dummy);
        for (int reel = 0; reel < bonusSpecialReel.length - 1; reel++) {
            OverlaysOutcome overlaysOutcome = new OverlaysOutcome(bonusSpecialReel[reel][0], bonusSpecialReel[reel][1],
                                                                  new int[]{reel + 1}, new int[]{-1});
            outcomes.add(overlaysOutcome);
        }
        return outcomes;
    }

    /**
     * Returns one overlay for each entry whose column 2 flag is 1, placed on that entry's reel. A
     * conveyor with no new entries yields an empty list.
     */
    public List<Outcome> evaluateAddSymbol(int[][] specialReel) {
        List<Outcome> outcomes = new ArrayList<>();
        for (int reel = 0; reel < specialReel.length; reel++) {
            if (specialReel[reel][2] == 1) {
                OverlaysOutcome overlaysOutcome = new OverlaysOutcome(specialReel[reel][0], specialReel[reel][1],
                                                                      new int[]{reel});
                outcomes.add(overlaysOutcome);
            }
        }
        return outcomes;
    }

    /**
     * Sets the last conveyor slot and records it in addedReels. If slots 0 to n-2 hold at least
     * two different symbols, the last slot gets a free draw. If they all hold one symbol, the last
     * slot is forced to a different symbol, so with distinct symbol ids the conveyor never shows
     * one symbol on every reel. With only two reels the loop never runs and the forced path is
     * always taken.
     */
    private void checkSpecialReel(int[][] nextSpecialReel, ArrayList<int[]> addedReels, boolean isBonus) {
        int symbol = nextSpecialReel[0][0];
        for (int i = 1; i < nextSpecialReel.length - 1; i++) {
            //If symbol discrepancy then return
            if (nextSpecialReel[i][0] != symbol) {
                int[] newSymbols = generateNewSpecialSymbol(isBonus);
                nextSpecialReel[nextSpecialReel.length - 1][0] = newSymbols[0];
                nextSpecialReel[nextSpecialReel.length - 1][1] = newSymbols[1];
                nextSpecialReel[nextSpecialReel.length - 1][2] = 1;
                addedReels.add(new int[]{nextSpecialReel.length - 1,
                                         nextSpecialReel[nextSpecialReel.length - 1][0],
                                         nextSpecialReel[nextSpecialReel.length - 1][1]});
                return;
            }
        }
        //all symbols match: pick a different one for the last reel
        if (symbol == getCreditsSymbol()) {
            // Example: when every other slot holds credits, the last slot becomes random wilds,
            // and the reverse below.
            nextSpecialReel[nextSpecialReel.length - 1][0] = getRandomWildsSymbol();
        } else if (symbol == getRandomWildsSymbol()) {
            nextSpecialReel[nextSpecialReel.length - 1][0] = getCreditsSymbol();
        } //If same symbol, then 50/50 for either
        else {
            // Either choice differs from the shared symbol, since in this branch it is neither
            // credits nor random wilds.
            int prob = getRng().nextRangeLimitedInt(2);
            nextSpecialReel[nextSpecialReel.length - 1][0] = (prob == 0 ? getRandomWildsSymbol() : getCreditsSymbol());
        }
        // The value comes from the same base or free-game table set as the rest of this conveyor.
        nextSpecialReel[nextSpecialReel.length - 1][1] = generateSpecialSymbolValue(nextSpecialReel[nextSpecialReel.length - 1][0], isBonus);
        nextSpecialReel[nextSpecialReel.length - 1][2] = 1;
        addedReels.add(new int[]{nextSpecialReel.length - 1,
                                 nextSpecialReel[nextSpecialReel.length - 1][0],
                                 nextSpecialReel[nextSpecialReel.length - 1][1]});
    }

    /**
     * Adds activated wilds to the window and records each one as a scatter outcome at its reel and
     * stop. A gaffe overlay places one wild per listed position. Otherwise a draw from
     * randomSpecialWilds decides how many to add, and new wilds go only on reels that have none.
     * When every reel already has one, nothing is drawn.
     */
    private void applyRandomSpecialWilds(SpinRecord baseSpin,
                                         byte[][] visibleWindow,
                                         WeightedTable randomSpecialWilds,
                                         RNG rng,
                                         String gaffeOverlay) {
        // A set, so a reel with several activated wilds counts once toward the table row.
        Set<Integer> activeWildsReels = new HashSet<>();

        //Get activeWildsReel
        for (int reel = 0; reel < getNumberOfReels(); reel++) {
            for (int stop = 0; stop < getNumberOfStops(); stop++) {
                if (visibleWindow[reel][stop] == getActivatedWildSymbol()) {
                    activeWildsReels.add(reel);
                }
            }
        }

        //GAFFE Overlays
        if (gaffeOverlay != null) {
            // Each item is reel,stop; for example 2,1;4,0 places wilds at reel 2 stop 1 and at
            // reel 4 stop 0.
            String[] gaffeActivatedSymbols = gaffeOverlay.split(";");
            for (int i = 0; i < gaffeActivatedSymbols.length; i++) {
                String[] pos = gaffeActivatedSymbols[i].split(",");
                visibleWindow[Integer.valueOf(pos[0])][Integer.valueOf(pos[1])] = (byte) getActivatedWildSymbol();
                baseSpin.addOutcome(new ScatterOutcome(getActivatedWildSymbol(), 1,
                                                       Arrays.asList(new int[][]{{Integer.valueOf(pos[0]), Integer.valueOf(pos[1])}})));
            }
        } //Apply only one random overlay for each, max 2 overlays per spin
        else {
            if (activeWildsReels.size() == 0) {
                // Row 0: any positive draw places one wild on any reel and stop, and a draw of
                // exactly 2 adds a second on a different reel.
                int value = randomSpecialWilds.drawValue(0, rng);
                if (value > 0) {
                    int randomReel = rng.nextRangeLimitedInt(getNumberOfReels());
                    int randomStop = rng.nextRangeLimitedInt(getNumberOfStops());
                    visibleWindow[randomReel][randomStop] = (byte) getActivatedWildSymbol();
                    baseSpin.addOutcome(new ScatterOutcome(getActivatedWildSymbol(), 1,
                                                           Arrays.asList(new int[][]{{randomReel, randomStop}})));

                    //add one more special wild
                    if (value == 2) {
                        // Retries until the reel differs from the first one; the stop is drawn
                        // independently.
                        int randomReel2 = 0;
                        do {
                            randomReel2 = rng.nextRangeLimitedInt(getNumberOfReels());
                        } while (randomReel2 == randomReel);
                        int randomStop2 = rng.nextRangeLimitedInt(getNumberOfStops());
                        visibleWindow[randomReel2][randomStop2] = (byte) getActivatedWildSymbol();
                        baseSpin.addOutcome(new ScatterOutcome(getActivatedWildSymbol(), 1,
                                                               Arrays.asList(new int[][]{{randomReel2, randomStop2}})));
                    }
                }
            } //>= 1 reels with wilds
            else if (activeWildsReels.size() >= 1 && activeWildsReels.size() < getNumberOfReels()) {
                // Example: with wilds on reels 1 and 3, row 2 is drawn. A draw of 1 adds one wild
                // on reel 0, 2 or 4, and any draw above 1 adds a second on another of those reels.
                int value = randomSpecialWilds.drawValue(activeWildsReels.size(), rng);
                if (value > 0) {
                    //select a reel without a wild
                    int randomReel = -1;
                    // Redraws until the reel has no activated wild yet.
                    do {
                        randomReel = rng.nextRangeLimitedInt(getNumberOfReels());
                    } while (activeWildsReels.contains(randomReel));
                    int randomStop = rng.nextRangeLimitedInt(getNumberOfStops());
                    visibleWindow[randomReel][randomStop] = (byte) getActivatedWildSymbol();
                    baseSpin.addOutcome(new ScatterOutcome(getActivatedWildSymbol(), 1,
                                                           Arrays.asList(new int[][]{{randomReel, randomStop}})));

                    //add another additional special wild
                    if (value > 1) {
                        int randomReel2 = -1;
                        do {
                            randomReel2 = rng.nextRangeLimitedInt(getNumberOfReels());
                        } while (activeWildsReels.contains(randomReel2) || randomReel2 == randomReel);
                        int randomStop2 = rng.nextRangeLimitedInt(getNumberOfStops());
                        visibleWindow[randomReel2][randomStop2] = (byte) getActivatedWildSymbol();
                        baseSpin.addOutcome(new ScatterOutcome(getActivatedWildSymbol(), 1,
                                                               Arrays.asList(new int[][]{{randomReel2, randomStop2}})));
                    }
                }
            }
        }
    }

    /**
     * Marks in activatedReels each reel whose window shows the activated wild, plays the conveyor
     * entry of every marked reel, and returns the sum of the multiplier values awarded. Example:
     * activated multiplier entries of 2 and 3 return 5.
     */
    private int evaluateSpecialReel(EngineRequest request,
                                    SpinRecord spin,
                                    byte[][] visibleWindow,
                                    int[][] specialReel, boolean[] activatedReels) {
        int randomMultiplier = 0;
        for (int reel = 0; reel < getNumberOfReels(); reel++) {
            for (int stop = 0; stop < getNumberOfStops(); stop++) {
                if (visibleWindow[reel][stop] == getActivatedWildSymbol()) {
                    activatedReels[reel] = true;
                    // One activated wild is enough to mark the reel.
                    break;
                }
            }
        }
        //Get vertical expanding symbols first
        for (int reel = 0; reel < getNumberOfReels(); reel++) {
            if (activatedReels[reel] && specialReel[reel][0] == getVerticalExpandingSymbol()) {
                playSpecialAwards(request, spin, visibleWindow, specialReel, reel);
            }
        }
        //Then the rest
        for (int reel = 0; reel < getNumberOfReels(); reel++) {
            if (activatedReels[reel] && specialReel[reel][0] != getVerticalExpandingSymbol()) {
                randomMultiplier += playSpecialAwards(request, spin, visibleWindow, specialReel, reel);
            }
        }
        return randomMultiplier;
    }

    /**
     * Awards the conveyor entry on one activated reel according to its symbol and adds the
     * matching outcome to the spin. Depending on the symbol, the value column is a spin count, a
     * credit factor on total bet, a wild count, a multiplier or a whammy count. Only a multiplier
     * entry returns a non-zero amount, and a symbol outside these branches adds no outcome.
     */
    private int playSpecialAwards(EngineRequest request, SpinRecord spin,
                                  byte[][] visibleWindow, int[][] specialReel, int reel) {
        int randomMultiplier = 0;
        int symbol = specialReel[reel][0];
        int value = specialReel[reel][1];
        if (symbol == getFreeGameSymbol()) {
            ScatterOutcome outcome = new ScatterOutcome(getFreeGameSymbol(), 1,
                                                        Arrays.asList(new int[][]{{reel, -1}}));
            // The entry's value becomes this outcome's spins value.
            outcome.setSpinsValue(value);
            spin.addOutcome(outcome);
        } else if (symbol == getCreditsSymbol()) {
            ScatterBucksOutcome outcome = new ScatterBucksOutcome(reel, -1);
            // Example: value 5 with a total bet of 40 pays 200.
            outcome.setCreditsValue(value * request.getBet().getTotalBet());
            spin.addOutcome(outcome);
        } else if (symbol == getVerticalExpandingSymbol()) {
            //position of the first activated wild on the reel
            int[] pair = new int[]{reel, -1};
            // Called only for activated reels, so a stop holding the activated wild is always
            // found.
            for (int stop = 0; stop < getNumberOfStops(); stop++) {
                if (visibleWindow[reel][stop] == getActivatedWildSymbol()) {
                    pair[1] = stop;
                    break;
                }
            }

            // Sets the whole reel, including the activated wild, to symbol 0 before line pays are
            // evaluated.
            Arrays.fill(visibleWindow[reel], (byte) 0);
            ScatterOutcome outcome = new ScatterOutcome(getVerticalExpandingSymbol(), 1,
                                                        Arrays.asList(new int[][]{pair}));
            spin.addOutcome(outcome);
            return randomMultiplier;
        } else if (symbol == getRandomWildsSymbol()) {
            List<int[]> pairs = new ArrayList<>();
            // Candidates are every non-zero cell that is not an activated wild, on all reels, not
            // just this one.
            for (int r = 0; r < getNumberOfReels(); r++) {
                for (int stop = 0; stop < getNumberOfStops(); stop++) {
                    if (visibleWindow[r][stop] != 0 && visibleWindow[r][stop] != getActivatedWildSymbol()) {
                        pairs.add(new int[]{r, stop});
                    }
                }
            }
            //Remove excess, unchosen, stops
            while (pairs.size() > value) {
                int random = getRng().nextRangeLimitedInt(pairs.size());
                pairs.remove(random);
            }

            //set the chosen stops to zero
            for (int[] pair : pairs) {
                visibleWindow[pair[0]][pair[1]] = 0;
            }

            // Unlike the other scatter outcomes here, this one passes the reel as its second
            // argument.
            ScatterOutcome outcome = new ScatterOutcome(getRandomWildsSymbol(), reel, pairs);
            spin.addOutcome(outcome);
        } else if (symbol == getMultiplierSymbol()) {
            RandomMultiplierOutcome outcome = new RandomMultiplierOutcome(value, reel);
            randomMultiplier += value;
            spin.addOutcome(outcome);
        } else if (symbol == getPickBonusSymbol()) {
            // Draws picks until value whammies have come up. Each pick gets a credit from
            // pickGameCreditWeights plus the current multiplier, and a pick that draws a whammy
            // still keeps its credit. A value of 0 or less makes no picks and pays 0.
            int whammy = 0;
            int multiplier = 1;
            int count = 0;
            List<Integer> pickList = new ArrayList<>();
            List<Integer> multiplierList = new ArrayList<>();
            List<Integer> whammyList = new ArrayList<>();
            while (whammy < value) {
                int creditValue = getPickGameCreditWeights().drawValue(0, getRng());
                pickList.add(creditValue);
                multiplierList.add(multiplier);
                count++;
                // Example with threshold 3: picks 1-3 use multiplier 1, picks 4-6 use 2, and picks
                // 7-9 use 3. A threshold of 0 or less is never reached, so the multiplier stays 1.
                if (count == getPickGameMultiplierThreshold()) {
                    count = 0;
                    multiplier++;
                }
                // A whammy occurs when the draw falls below weight 0; weights {1, 3} give each
                // pick a one-in-four whammy chance.
                int randomDraw = getRng().nextRangeLimitedInt(getPickGameWhammyWeights()[0] + getPickGameWhammyWeights()[1]);
                if (randomDraw < getPickGameWhammyWeights()[0]) {
                    whammy++;
                    whammyList.add(1);
                } else {
                    whammyList.add(0);
                }
            }

            // Three parallel arrays indexed by pick: credit, multiplier and whammy flag.
            List<int[]> pairs = new ArrayList<>();
            pairs.add(ArrayHelper.intListToArray(pickList));
            pairs.add(ArrayHelper.intListToArray(multiplierList));
            pairs.add(ArrayHelper.intListToArray(whammyList));
            GroupPaysOutcome pickOutcome = new GroupPaysOutcome(getPickBonusSymbol(), pickList.size(), pairs);
            // Example: picks 5, 10 and 20 with multipliers 1, 1 and 2 give 5 + 10 + 40 = 55, which
            // is then scaled by the bet multiplier.
            int credits = 0;
            for (int i = 0; i < pickList.size(); i++) {
                credits += pickList.get(i) * multiplierList.get(i);
            }
            pickOutcome.setCreditsValue(credits * request.getBet().getMultiplierAsLong());
            spin.addOutcome(pickOutcome);
            ScatterOutcome scatterOutcome = new ScatterOutcome(getPickBonusSymbol(), 1,
                                                               Arrays.asList(new int[][]{{reel, -1}}));
            spin.addOutcome(scatterOutcome);
        }
        return randomMultiplier;
    }

    /**
     * Draws one conveyor entry: a symbol from row 0 of the base or free-game symbol table, then
     * the value for that symbol.
     */
    private int[] generateNewSpecialSymbol(boolean isBonus) {
        int[] res = new int[2];
        res[0] = (isBonus ? getFreeGameSpecialSymbolWeights().drawValue(0, getRng()) : getSpecialSymbolWeights().drawValue(0, getRng()));
        res[1] = generateSpecialSymbolValue(res[0], isBonus);
        return res;
    }

    //returns -1 for symbols without a value table
    private int generateSpecialSymbolValue(int symbol, boolean isBonus) {
        // Base and free-game entries use separate value tables. The free-game branch has no pick
        // bonus case, so a pick bonus symbol drawn there gets -1.
        if(!isBonus) {
            if (symbol == getFreeGameSymbol()) {
                return getFreeGameTriggerWeights().drawValue(0, getRng());
            } else if (symbol == getCreditsSymbol()) {
                return getCreditsWeights().drawValue(0, getRng());
            } else if (symbol == getVerticalExpandingSymbol()) {
                //vertical expanding symbol
                return 0;
            } else if (symbol == getRandomWildsSymbol()) {
                return getRandomWildsWeights().drawValue(0, getRng());
            } else if (symbol == getMultiplierSymbol()) {
                return getMultiplierWeights().drawValue(0, getRng());
            } else if (symbol == getPickBonusSymbol()) {
                return getPickGameWeights().drawValue(0, getRng());
            }

            return -1;
        }
        if (symbol == getFreeGameSymbol()) {
            return getFreeGameRetriggerWeights().drawValue(0, getRng());
        } else if (symbol == getCreditsSymbol()) {
            return getFreeGameCreditsWeights().drawValue(0, getRng());
        } else if (symbol == getVerticalExpandingSymbol()) {
            //vertical expanding symbol
            return 0;
        } else if (symbol == getRandomWildsSymbol()) {
            return getFreeGameRandomWildsWeights().drawValue(0, getRng());
        } else if (symbol == getMultiplierSymbol()) {
            return getFreeGameMultiplierWeights().drawValue(0, getRng());
        }
        return -1;
    }

    /**
     * Builds the starting conveyor: every reel holds the credits symbol with the first
     * credits-table value, written to both the current columns 0-1 and the history columns 3-4.
     * The last reel is then replaced by a fresh base draw flagged as new.
     */
    @Override
    public Context createContext() {
        int[][] specialReelContext = new int[getNumberOfReels()][9];
        // The first value in row 0 of the credits table.
        int initialCreditMultiplier = getCreditsWeights().getValues()[0][0];
        // Holds a fixed ten entries, so the fill loop below supports at most five reels.
        setInitialBaseConveyor(new int[]{getCreditsSymbol(), getCreditsSymbol(), getCreditsSymbol(), getCreditsSymbol(), getCreditsSymbol(),
                initialCreditMultiplier, initialCreditMultiplier, initialCreditMultiplier, initialCreditMultiplier, initialCreditMultiplier});
        // Entry i goes to reel i % reels and column i / reels: with five reels, entries 0-4 are
        // symbols in column 0 and entries 5-9 are values in column 1.
        for (int i = 0; i < getNumberOfReels() * 2; i++) {
            specialReelContext[i % getNumberOfReels()][i / getNumberOfReels()] = getInitialBaseConveyor()[i];
            specialReelContext[i % getNumberOfReels()][i / getNumberOfReels() + 3] = getInitialBaseConveyor()[i];
        }

        //Terminal First Special Reel
        int[] newSymbols = generateNewSpecialSymbol(false);
        specialReelContext[getNumberOfReels() - 1][0] = newSymbols[0];
        specialReelContext[getNumberOfReels() - 1][1] = newSymbols[1];
        specialReelContext[getNumberOfReels() - 1][2] = 1;
        return Memory.createNewMatrixContext(specialReelContext);
    }

    /**
     * Shuffles in place: each position i from 1 upward swaps with a random index in 0..i, which
     * gives every ordering an equal chance when the draws are uniform.
     */
    private void shuffle(int[] array) {
        for (int i = 1; i < array.length; i++) {
            int rand = getRng().nextRangeLimitedInt(i + 1);
            int temp = array[i];
            array[i] = array[rand];
            array[rand] = temp;
        }
    }

    public short[][] getPays() {
        return pays;
    }

    /**
     * Null until initializeEngine has run.
     */
    public EvalStruct[][][][][][] getPaytable() {
        return paytable;
    }

    public int getActivatedWildSymbol() {
        return activatedWildSymbol;
    }

    public int getFreeGameSymbol() {
        return freeGameSymbol;
    }

    public int getCreditsSymbol() {
        return creditsSymbol;
    }

    public int getVerticalExpandingSymbol() {
        return verticalExpandingSymbol;
    }

    public int getRandomWildsSymbol() {
        return randomWildsSymbol;
    }

    public int getMultiplierSymbol() {
        return multiplierSymbol;
    }

    public int getPickBonusSymbol() {
        return pickBonusSymbol;
    }

    public WeightedTable getSpecialSymbolWeights() {
        return specialSymbolWeights;
    }

    public WeightedTable getCreditsWeights() {
        return creditsWeights;
    }

    public WeightedTable getRandomWildsWeights() {
        return randomWildsWeights;
    }

    public WeightedTable getMultiplierWeights() {
        return multiplierWeights;
    }

    public WeightedTable getPickGameWeights() {
        return pickGameWeights;
    }

    public WeightedTable getFreeGameRetriggerWeights() {
        return freeGameRetriggerWeights;
    }

    public WeightedTable getFreeGameSpecialSymbolWeights() {
        return freeGameSpecialSymbolWeights;
    }

    public WeightedTable getFreeGameCreditsWeights() {
        return freeGameCreditsWeights;
    }

    public WeightedTable getFreeGameRandomWildsWeights() {
        return freeGameRandomWildsWeights;
    }

    public WeightedTable getFreeGameMultiplierWeights() {
        return freeGameMultiplierWeights;
    }

    public WeightedTable getFreeGameTriggerWeights() {
        return freeGameTriggerWeights;
    }

    public int getFreeGameMaxSpins() {
        return freeGameMaxSpins;
    }

    /**
     * Returns the stored array itself: index 0 is the whammy weight and index 1 the safe weight.
     */
    public int[] getPickGameWhammyWeights() {
        return pickGameWhammyWeights;
    }

    /**
     * Reflects the conveyor set by the most recent createContext call.
     */
    public int[] getInitialBaseConveyor() {
        return initialBaseConveyor;
    }

    /**
     * Row i is drawn when i reels already show an activated wild.
     */
    public WeightedTable getRandomSpecialWilds() {
        return randomSpecialWilds;
    }

    public WeightedTable getPickGameCreditWeights() {
        return pickGameCreditWeights;
    }

    public int getPickGameMultiplierThreshold() {
        return pickGameMultiplierThreshold;
    }

    /**
     * Must be set before initializeEngine, which builds the paytable from these pays.
     */
    public void setPays(short[][] pays) {
        this.pays = pays;
    }

    public void setActivatedWildSymbol(int activatedWildSymbol) {
        this.activatedWildSymbol = activatedWildSymbol;
    }

    public void setFreeGameSymbol(int freeGameSymbol) {
        this.freeGameSymbol = freeGameSymbol;
    }

    public void setCreditsSymbol(int creditsSymbol) {
        this.creditsSymbol = creditsSymbol;
    }

    public void setVerticalExpandingSymbol(int verticalExpandingSymbol) {
        this.verticalExpandingSymbol = verticalExpandingSymbol;
    }

    public void setRandomWildsSymbol(int randomWildsSymbol) {
        this.randomWildsSymbol = randomWildsSymbol;
    }

    public void setMultiplierSymbol(int multiplierSymbol) {
        this.multiplierSymbol = multiplierSymbol;
    }

    public void setPickBonusSymbol(int pickBonusSymbol) {
        this.pickBonusSymbol = pickBonusSymbol;
    }

    public void setSpecialSymbolWeights(WeightedTable specialSymbolWeights) {
        this.specialSymbolWeights = specialSymbolWeights;
    }

    public void setCreditsWeights(WeightedTable creditsWeights) {
        this.creditsWeights = creditsWeights;
    }

    public void setRandomWildsWeights(WeightedTable randomWildsWeights) {
        this.randomWildsWeights = randomWildsWeights;
    }

    public void setMultiplierWeights(WeightedTable multiplierWeights) {
        this.multiplierWeights = multiplierWeights;
    }

    public void setPickGameWeights(WeightedTable pickGameWeights) {
        this.pickGameWeights = pickGameWeights;
    }

    public void setFreeGameRetriggerWeights(WeightedTable freeGameRetriggerWeights) {
        this.freeGameRetriggerWeights = freeGameRetriggerWeights;
    }

    public void setFreeGameSpecialSymbolWeights(WeightedTable freeGameSpecialSymbolWeights) {
        this.freeGameSpecialSymbolWeights = freeGameSpecialSymbolWeights;
    }

    public void setFreeGameCreditsWeights(WeightedTable freeGameCreditsWeights) {
        this.freeGameCreditsWeights = freeGameCreditsWeights;
    }

    public void setFreeGameRandomWildsWeights(WeightedTable freeGameRandomWildsWeights) {
        this.freeGameRandomWildsWeights = freeGameRandomWildsWeights;
    }

    public void setFreeGameMultiplierWeights(WeightedTable freeGameMultiplierWeights) {
        this.freeGameMultiplierWeights = freeGameMultiplierWeights;
    }

    public void setFreeGameTriggerWeights(WeightedTable freeGameTriggerWeights) {
        this.freeGameTriggerWeights = freeGameTriggerWeights;
    }

    /**
     * Needs at least two entries, since the pick game reads indexes 0 and 1.
     */
    public void setPickGameWhammyWeights(int[] pickGameWhammyWeights) {
        this.pickGameWhammyWeights = pickGameWhammyWeights;
    }

    public void setFreeGameMaxSpins(int freeGameMaxSpins) {
        this.freeGameMaxSpins = freeGameMaxSpins;
    }

    /**
     * Overwritten each time createContext runs.
     */
    public void setInitialBaseConveyor(int[] initialBaseConveyor) {
        this.initialBaseConveyor = initialBaseConveyor;
    }

    public void setRandomSpecialWilds(WeightedTable randomSpecialWilds) {
        this.randomSpecialWilds = randomSpecialWilds;
    }

    public void setPickGameCreditWeights(WeightedTable pickGameCreditWeights) {
        this.pickGameCreditWeights = pickGameCreditWeights;
    }

    /**
     * A value of 0 or less never matches the pick counter, so the multiplier stays at 1.
     */
    public void setPickGameMultiplierThreshold(int pickGameMultiplierThreshold) {
        this.pickGameMultiplierThreshold = pickGameMultiplierThreshold;
    }
}
