package com.common.pair;

/**
 * An untyped pair whose fields are public and mutable; readers must cast both values.
 */
public class Pair2 {
    public Object first;
    public Object second;

    public Pair2() {

    }

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
