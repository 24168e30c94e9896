/*
 * Carries a mutable pair of floats, a start value and a finish value.
 */
package com.welrovel.aioc;

public class Doublefloat {
    public float start;
    public float finish;

    public Doublefloat(float start, float finish) {
        this.start = start;
        this.finish = finish;
    }
}
