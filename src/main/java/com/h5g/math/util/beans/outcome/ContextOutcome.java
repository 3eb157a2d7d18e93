package com.h5g.math.util.beans.outcome;

import com.h5g.math.util.beans.context.Context;

import java.util.List;

/**
 * Shows the context a spin leaves for the next one.
 */
public class ContextOutcome extends Outcome {
    private final Context context;

    public ContextOutcome(Context context) {
        super(-1, List.of());
        this.context = context;
    }
}
