/*
 * Holds two untyped public values; the no-argument constructor leaves both null.
 */
package com.common.pair;

public class Pair {
    public Object first;
    public Object second;

    public Pair() {

    }

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
