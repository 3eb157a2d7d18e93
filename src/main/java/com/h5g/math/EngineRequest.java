package com.h5g.math;

import com.h5g.math.util.beans.context.Context;

/**
 * One spin request: the bet, the context kept between spins and an optional gaffe.
 */
public class EngineRequest {
    private Bet bet;
    private Context context;
    private Gaffe gaffe;

    public Bet getBet() {
        return bet;
    }

    public Context getContext() {
        return context;
    }

    public Gaffe getGaffe() {
        return gaffe;
    }

    public void setBet(Bet bet) {
        this.bet = bet;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setGaffe(Gaffe gaffe) {
        this.gaffe = gaffe;
    }
}
