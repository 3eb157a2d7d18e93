package com.h5g.math.util.beans.context;

/**
 * What a game keeps between spins. A context starts New and turns Updated once a spin stores
 * into it.
 */
public class Context {
    private State state = State.New;
    private boolean isFinal;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }
}
