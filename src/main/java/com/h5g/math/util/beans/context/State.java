/*
 * The two states a context can hold; updateMatrixContext sets Updated.
 */
package com.h5g.math.util.beans.context;

public enum State {
    New,
    Updated
}
