/*
 * Gives access to one PriratoBus created when the class loads. The private constructor stops
 * instances, so every caller shares that bus.
 */
package com.prirato.baseball.otto;

public class PriratoBusProvider {

    private static final PriratoBus BUS = new PriratoBus();

    public static PriratoBus getInstance() {
        return BUS;
    }

    private PriratoBusProvider() {
    }
}
